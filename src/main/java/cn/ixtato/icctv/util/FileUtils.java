/*
 * Static file helpers built around one external-storage root, read once when the class loads and
 * always ending in "/". The helpers write and read strings, copy streams or byte arrays into
 * files, delete directory trees, count entries and parse names. They also work out bitmap decode
 * sample sizes. deleteAllFiles and deleteFolder call each other to empty and then remove nested
 * directories, and computeSampleSize rounds the result of computeInitialSampleSize. Most I/O
 * failures are caught and logged or printed, so callers learn of failure only through a false or
 * null result.
 */
package cn.ixtato.icctv.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件读写操作功能类
 */
public class FileUtils
{
    /** 日志标记 */
    private static final String TAG = "FileUtils";
    /** SD卡的路径 */
    private static String sdpath = Environment.getExternalStorageDirectory()
            + "/";

    /**
     * 获得SD卡的路径
     *
     * @return 返回SD卡路径
     */

    public String getSdpath()
    {
        // Instance method returning the same static value as GetSDCardPath.
        return sdpath;
    }

    /**
     * 创建应用目录，返回目录文件，如果文件目录存在，则直接返回文件目录。
     *
     * @param dirStr 目录字符串
     * @return 返回目标目录文件
     */
    public static File mkAppdir(String dirStr)
    {
        // Plain concatenation onto the root, so dirStr "app/img" gives "<root>/app/img"; a leading
        // "/" would produce a doubled separator.
        File file = new File(sdpath + dirStr);
        if (!file.exists())
        {
            // The result of mkdirs is ignored, so the returned File may still not exist if
            // creation failed; callers that need the directory should check exists().
            file.mkdirs();
        }

        return file;
    }

    /**
     * 将一个字符串写入到指定的文件里去，可以指定是否追加到源文件末尾，也可以指定覆盖掉源文件
     *
     * @param strSource
     *            目标字符
     * @param sFileName
     *            指定的文件名称
     * @param append
     *            是否追加到原文件的末尾
     * @return 是否成功
     */
    public static boolean WriteStringToFile(String strSource, String sFileName,
                                            boolean append)
    {
        boolean bFlag = false;

        // A null or empty name returns false before touching the file system; strSource is used
        // outside the try, so a null strSource throws NullPointerException to the caller.
        if (TextUtils.isEmpty(sFileName))
        {
            return bFlag;
        }

        int iLen = strSource.length();
        File file = new File(sFileName);

        try
        {
            // createNewFile makes only the file, not missing parent directories; a missing parent
            // throws IOException, which the outer catch logs, and the method returns false.
            if (!file.exists())
                file.createNewFile();
            // append true adds to the end of an existing file, false truncates it first.
            FileOutputStream fos = new FileOutputStream(file, append);
            byte[] bs = new byte[iLen];

            try
            {
                // Encoded with the platform default charset, the same one ReadStringFromFile
                // decodes with, so the two round-trip on one device.
                byte[] buffer = strSource.getBytes();
                fos.write(buffer);
                fos.flush();

                // Set only after both write and flush succeed; an exception from close()
                // afterwards is logged by the outer catch but the result stays true.
                bFlag = true;
            }
            catch (IOException e1)
            {
                LogUtil.e("Excetion : ioexception  at write string to file! ");
            }
            finally
            {

                fos.close();
            }
        } catch (Exception e)
        {
            LogUtil.e("Exception : write string to file");
        }
        return bFlag;
    }

    /**
     * 判断SD卡是否存在
     *
     * @return 如果存在，返回true，否则返回false
     */
    public static boolean isSDcardExist()
    {
        boolean result = false;
        try
        {
            // Only the fully mounted state counts; a read-only mount or a missing card both give
            // false.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED))
            {
                result = true;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 在SD卡/*路径下创建文件。
     *
     * @param fileName 文件名称字符串
     * @return 返回创建的File
     * @throws IOException
     */
    public File createSDFile(String fileName) throws IOException
    {

        // createNewFile returns false without error when the file already exists, and the existing
        // file is returned either way; a missing parent directory throws IOException to the
        // caller.
        File file = new File(sdpath + fileName);
        file.createNewFile();
        return file;
    }


    /**
     * @param path       The path of file
     * @param fileName   The name of file
     * @param inputStream       the InputStream resource
     * @return The file
     */
    public static File writeToSDFromInput(String path, String fileName,
                                          InputStream inputStream)
    {
        File file = null;
        // A null stream returns null without creating any directory.
        if (inputStream == null)
            return file;
        OutputStream outputStream = null;
        try
        {
            Log.e("path", path + "");
            // Built from the live external storage directory rather than the cached sdpath.
            File dir = new File(Environment.getExternalStorageDirectory() + "/"
                    + path);
            System.out.println("sd============"
                    + Environment.getExternalStorageDirectory());
            if (!dir.exists())
                dir.mkdirs();

            file = new File(dir.getAbsolutePath() + "/" + fileName);
            System.out.println(dir.getAbsolutePath() + "/" + fileName
                    + "====sdfile");
            // Opened without append, so an existing file of the same name is overwritten.
            outputStream = new FileOutputStream(file);
            // Copies in 5 KB chunks until read returns -1, writing only rb bytes each time so the
            // last partial chunk is not padded.
            byte buffer[] = new byte[5 * 1024];
            int rb = 0;

            while ((rb = inputStream.read(buffer)) != -1)
            {
                outputStream.write(buffer, 0, rb);
            }
            outputStream.flush();
        } catch (Exception e)
        {
            // Failures are only printed, so a non-null result may point to a partly written or
            // absent file.
            e.printStackTrace();
        } finally
        {
            try
            {
                // Only the output side is closed here; the input stream stays open and remains the
                // caller's to close.
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return file;
    }
    /**
     *                      将一个字节数组写入到一个文件.
     * @param path          The path of file.
     * @param fileName      The name of file.
     * @param data          The bytes to write.
     */
    public static void writeToSDFromInput(String path, String fileName,
                                          byte[] data)
    {
        File sdfile=null;
        BufferedOutputStream buffoutStream = null;
        FileOutputStream outStream=null;
        try {
            // Same directory handling as the stream overload: the directory is created when
            // missing and an existing file is overwritten.
            File dir = new File(Environment.getExternalStorageDirectory() + "/"+ path);
            System.out.println("sd============"+ Environment.getExternalStorageDirectory());
            if (!dir.exists()) 
                dir.mkdirs();
            
            sdfile = new File(dir.getAbsolutePath() + "/" + fileName);
            System.out.println(dir.getAbsolutePath() + "/" + fileName+ "====sdfile");

            outStream = new FileOutputStream(sdfile);
            buffoutStream = new BufferedOutputStream(outStream);
            buffoutStream.write(data);
            buffoutStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(buffoutStream != null){
                    buffoutStream.close();
                }
                if(outStream != null){
                    outStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除folder所指定的目录
     *
     * @param folderPath folderPath所指定的目录
     */
    public static void deleteFolder(String folderPath)
    {
        try
        {
            // Children go first because File.delete removes a directory only when it is empty.
            deleteAllFiles(folderPath);
            File myFilePath = new File(folderPath);
            // The delete result is ignored, so a folder that could not be emptied silently stays.
            myFilePath.delete();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 对文件进行删除处理，如果文件不存在会直接返回。
     * 如果文件是目录且不为空，那么本目录下的所有文件都会被删除。
     *
     * @param filePath 文件的路径
     */
    public static void deleteAllFiles(String filePath)
    {
        File file = new File(filePath);
        // A missing path or a plain file returns without deleting anything; only directory
        // contents are removed here.
        if (!file.exists())
        {
            return;
        }
        if (!file.isDirectory())
        {
            return;
        }

        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++)
        {
            // Avoids a doubled separator when the caller's path already ends with one.
            if (filePath.endsWith(File.separator))
            {
                temp = new File(filePath + tempList[i]);
            } else
            {
                temp = new File(filePath + File.separator + tempList[i]);
            }
            if (temp.isFile())
            {
                temp.delete();
            }
            if (temp.isDirectory())
            {
                // deleteFolder runs deleteAllFiles again on the now empty directory before
                // removing it, so each subdirectory is listed twice.
                deleteAllFiles(filePath + "/" + tempList[i]);// 先删除文件夹里面的文件
                deleteFolder(filePath + "/" + tempList[i]);// 再删除空文件夹
            }
        }
    }

    /**
     * 获取文件夹中的文件数。
     *
     * @param folderPath 文件的路径
     * @return 该目录下的文件个数，如果不是目录，文件不存在会返回0
     */
    public static int getFilesCount(String folderPath)
    {
        File myFilePath = new File(folderPath);
        // Counts direct entries only, files and subdirectories alike, without recursing.
        if (myFilePath.exists() && myFilePath.isDirectory())
        {
            String[] count = myFilePath.list();
            return count.length;
        }
        return 0;
    }

    /**
     * 从字符串中解析出来文件名称。
     *
     * @param path 指定的路径
     * @return 解析出来的文件名称
     */
    public static String ParseFileName(String path)
    {
        String ret = null;
        // An empty path returns null.
        if (path.length() > 0)
        {
            int index = path.lastIndexOf("/");
            if (index != -1)
            {
                // The name follows the last "/", e.g. "a/b.jpg" gives "b.jpg"; a path with no "/"
                // is the name itself, and a null path throws.
                ret = path.substring(index + 1);
            } else
            {
                ret = path;
            }
        }
        return ret;
    }

    /**
     * 获得SDCard路径
     *
     * @return SDCard路径
     */
    public static String GetSDCardPath()
    {
        return sdpath;
    }

    /**
     * 获得当前应用程序的根目录路径
     *
     * @param context 应用程序的上下文环境
     * @return 当前应用程序的根目录
     */
    public static String GetApplicationPath(Context context)
    {
        // Internal app storage, unlike the other helpers, which work under external storage.
        return context.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * 判断一个文件是否存在。
     *
     * @param fileName 要判断的文件名
     * @return true 存在，false不存在
     */
    public static boolean isFileExist(String fileName)
    {
        File file = new File(fileName);
        // Also true when the path names a directory.
        return file.exists();
    }

    /**
     * 根据文件大小来确定insamplesize, 返回一个BitmapFactory.Options为insamplesize赋好值后对象
     *
     * @param length
     * @return
     */
    public static BitmapFactory.Options getOptions(long length)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Thresholds are on the byte length of the file: 10 KB gives 1, 100 KB gives 2, 500 KB
        // gives 4, 900 KB gives 6, 2 MB gives 8.
        if (length < 20 * 1024)
        {
            opts.inSampleSize = 1;
        } else if (length < 50 * 1024)
        {
            opts.inSampleSize = 2;
        } else if (length < 300 * 1024)
        {
            opts.inSampleSize = 2;
        } else if (length < 800 * 1024)
        {
            opts.inSampleSize = 4;
        } else if (length < 1024 * 1024)
        {
            opts.inSampleSize = 6;
        } else
        {
            opts.inSampleSize = 8;
        }
        return opts;

    }

    /**
     * 计算bitmap的sameplesize
     *
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels)
    {
        // With options.outWidth and outHeight still 0, both bounds come out as 0 and the rounding
        // below turns that into 1.
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        // 不大于8时取不小于初始值的2的幂，否则向上取8的倍数
        int roundedSize;
        if (initialSize <= 8)
        {
            roundedSize = 1;
            // For example initial 5 climbs 1, 2, 4, 8 and returns 8; initial 10 takes the other
            // branch, (10 + 7) / 8 * 8 = 16.
            while (roundedSize < initialSize)
            {
                roundedSize <<= 1;
            }
        } else
        {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 计算bitmap的initialsize
     *
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    public static int computeInitialSampleSize(BitmapFactory.Options options,
                                               int minSideLength, int maxNumOfPixels)
    {
        double w = options.outWidth;
        double h = options.outHeight;

        // Smallest whole factor keeping the decoded pixel count within maxNumOfPixels; -1 means no
        // pixel limit. For example 2000x1500 with a limit of 1,000,000 gives ceil(sqrt(3)) = 2.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / (double) maxNumOfPixels));

        // Largest whole factor that keeps both sides at least minSideLength, with 128 when
        // minSideLength is -1. For example 2000x1500 with 300 gives min(6, 5) = 5.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / (double) minSideLength),
                Math.floor(h / (double) minSideLength));

        if (upperBound < lowerBound)
        {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // Both limits -1 give 1, only a pixel limit gives lowerBound, and otherwise upperBound
        // wins, so the example 2000x1500 with 300 and 1,000,000 returns 5.
        if ((maxNumOfPixels == -1) && (minSideLength == -1))
        {
            return 1;
        } else if (minSideLength == -1)
        {
            return lowerBound;
        } else
        {
            return upperBound;
        }
    }

    /**
     * 找出字符串中的反斜杠u加四位十六进制的转义序列，并只返回解码后的字符
     *
     * @param t
     * @return
     */
    static String unescapeUnicode(String t)
    {
        final StringBuffer b = new StringBuffer();
        // Group 1 captures the four hex digits that follow a backslash and "u".
        final Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(t);
        // Text between escapes is dropped, so input with no escapes returns an empty string.
        while (m.find())
            b.append((char) Integer.parseInt(m.group(1), 16));
        return b.toString();
    }

    /**
     * 将一个文件中的所有内容串化成字符串。
     *
     * @param sFileName
     *            指定的文件名称
     * @return 字符串序列
     */
    public static String ReadStringFromFile(String sFileName)
    {
        String result = null;

        // A null or empty name or a missing file returns null, while an existing empty file
        // returns an empty string.
        if (TextUtils.isEmpty(sFileName))
            return result;

        File f = new File(sFileName);
        if (!f.exists())
            return result;

        try
        {
            FileInputStream is = new FileInputStream(f);
            ByteArrayOutputStream bais = new ByteArrayOutputStream();

            try
            {
                byte[] buffer = new byte[1024];
                int len;
                // Reads in 1 KB chunks into memory, so the whole file is held at once.
                while ((len = is.read(buffer)) != -1)
                {
                    bais.write(buffer, 0, len);
                }

                // Decoded with the default charset and trimmed, which strips leading and trailing
                // whitespace and newlines.
                result = bais.toString().trim();
            } catch (IOException e)
            {
                LogUtil.e("Excetion : ioexception  at read string from file! ");
            } finally
            {
                // If a close throws, the outer catch logs it and any result already read is still
                // returned.
                is.close();
                bais.close();
            }
        } catch (Exception ex)
        {
            LogUtil.e("Exception : read string from file!" + ex.getMessage());
        }

        return result;
    }

}
