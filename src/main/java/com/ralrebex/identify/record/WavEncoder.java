package com.ralrebex.identify.record;

import com.ralrebex.identify.util.Console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * WAV 格式编码器.
 * 
 */
final class WavEncoder {

    /**
     * 在PCM格式数据前面添加WAV格式头.
     * 
     * @param pcmBytes
     *            PCM格式数据
     * @return wavBytes WAV格式化后的数据
     */
    public final static byte[] addWavHeader(byte[] pcmBytes) {
        // Must match AudioRecordManager's 8000 Hz, 16-bit recording; the header declares mono.
        long longSampleRate = 8000L; // 设置每秒8000个采样数据
        int channels = 1; // 设置单声道
        
        // A null pcmBytes throws here.
        long totalAudioLen = pcmBytes.length; // 实际音频数据大小
        // The RIFF size counts everything after its own 8-byte field: 44 - 8 = 36 plus the data. A
        // 16384-byte chunk gives 16420.
        long totalDataLen = totalAudioLen + 36; // 加上WAV文件格式头数据大小
        // 8000 * 1 * 16 / 8 = 16000 bytes per second.
        long byteRate = longSampleRate * channels * 16 / 8; // 音频文件格式头中的总比特率

        byte[] header = new byte[44];
        
        // RIFF, 4 字节("RIFF")
        header[0] = 'R';  // RIFF/WAVE header
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        
        // 文档总长度, 4 字节
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        
        // 文档的格式, "WAVE"
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        // "fmt ", 是格式说明块
        header[12] = 'f'; // 'fmt ' chunk
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';

        // 格式说明块长度, 4 字节
        header[16] = 16; // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;

        // 格式类别 (PCM形式采样数据). 2 字节, 1 表示PCM格式, 如果是 3 则为IEEE float类型
        header[20] = 1;
        header[21] = 0;
        
        // 声道数, 2 字节, 1 表示单声道, 2 表示双声道
        header[22] = (byte) channels;
        header[23] = 0;

        // 采样率, 4 字节
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);

        // 文件总的比率 (SampleRate * NumChannels * BitsPerSample/8), 4 字节
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);

        // 音频块采样比特, 1 表示单声道的8位采样, 2 表示16位单声道采样, 4是双声道的16位采样
        header[32] = (byte) (channels * 16 / 8);
        header[33] = 0;

        // 每个声道比特数采样, 2 字节
        header[34] = 16;
        header[35] = 0;

        // "data" 标识, 开始PCM原数据.
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';

        // 音频数据块大小, 字节总数, 4 字节, 用audioLen + 36 = totalLen
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        // 64 KiB is more than 44 + 16384, so a standard chunk never makes the stream grow.
        ByteArrayOutputStream stream = new ByteArrayOutputStream(64 * 1024);
        
        try {
            stream.write(header);
            stream.write(pcmBytes);
            stream.flush();
            stream.close();
        }
        catch (IOException e) {
            Console.printStackTrace(e);
            try {
                stream.close();
            }
            catch (IOException ex) {
                Console.printStackTrace(ex);
            }
            // Null is returned only if a write throws; IdentifyThread then ends as a content
            // failure.
            return null;
        }

        return stream.toByteArray();
    }

}
