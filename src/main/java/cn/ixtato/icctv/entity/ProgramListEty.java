/*
 * Holds one channel's programme guide as a list of Program entries whose st and et are seconds;
 * multiply by 1000 before passing them to DateUtil's millisecond methods.
 */
package cn.ixtato.icctv.entity;

import java.util.List;

/**
 * One channel's programmes from cfg epg_url; times in seconds.
 */
public class ProgramListEty {
	/**
	 * Also seconds, so it compares directly with each Program's st and et.
	 */
	private long liveSt;
	private List<Program> program;

	public long getLiveSt() {
		return liveSt;
	}

	public List<Program> getProgram() {
		return program;
	}

	public static class Program {
		private String t;
		private long st;
		private long et;
		private String showTime;

		public String getT() {
			return t;
		}

		public long getSt() {
			return st;
		}

		public long getEt() {
			return et;
		}

		public String getShowTime() {
			return showTime;
		}
	}
}
