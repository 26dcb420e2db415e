/*
 * Groups the audio player's event payloads as static nested classes, each a small mutable holder
 * filled by a constructor or setters and read through getters. Whoever creates an event fills it
 * and passes it on, and receivers read the same fields. UploadRecordEvent and
 * SavePlayPositionEvent carry a reference to the Mp3Item involved rather than copies of its
 * fields.
 */
package com.ixtavex.ycxf.audio.entity;

public class Mp3Event {

	// 加载状态
	public static final int LOADING = 1, LOADED = 2;

	// Mp3加载状态
	public static class LoadEvent {
		private int loadStatus;

		/**
		 * Kept as text, so any formatting is the sender's job; null until setDuration is called.
		 */
		private String duration;

		// 需要记录的学习时长
		private int needLearnTime;

		public int getNeedLearnTime() {
			return needLearnTime;
		}

		public void setNeedLearnTime(int needLearnTime) {
			this.needLearnTime = needLearnTime;
		}

		public int getLoadStatus() {
			return loadStatus;
		}

		public void setLoadStatus(int loadStatus) {
			this.loadStatus = loadStatus;
		}

		public LoadEvent(int loadStatus) {
			super();
			this.loadStatus = loadStatus;
		}

		public String getDuration() {
			return duration;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

	}

	// 进度更新事件
	public static class ProgressEvent {
		private int progress;
		private String currentTime;

		public ProgressEvent(int progress, String currentTime) {
			super();
			this.progress = progress;
			this.currentTime = currentTime;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

		public String getCurrentTime() {
			return currentTime;
		}

		public void setCurrentTime(String currentTime) {
			this.currentTime = currentTime;
		}
	}

	// 更新已学习事件
	public static class UploadRecordEvent {
		/**
		 * The times are strings and learnTime an int, and none is derived from the others, so the
		 * sender must set each one.
		 */
		private String StartTime;
		private String EndTime;
		private int learnTime;
		private Mp3Item mp3Item;

		public Mp3Item getMp3Item() {
			return mp3Item;
		}

		public void setMp3Item(Mp3Item mp3Item) {
			this.mp3Item = mp3Item;
		}

		public String getStartTime() {
			return StartTime;
		}

		public void setStartTime(String startTime) {
			StartTime = startTime;
		}

		public String getEndTime() {
			return EndTime;
		}

		public void setEndTime(String endTime) {
			EndTime = endTime;
		}

		public int getLearnTime() {
			return learnTime;
		}

		public void setLearnTime(int learnTime) {
			this.learnTime = learnTime;
		}

	}

	// 上传播放进度事件
	public static class SavePlayPositionEvent {
		private int playedPosition;
		private Mp3Item mp3Item;

		public int getPlayedPosition() {
			return playedPosition;
		}

		public void setPlayedPosition(int playedPosition) {
			this.playedPosition = playedPosition;
		}

		public Mp3Item getMp3Item() {
			return mp3Item;
		}

		public void setMp3Item(Mp3Item mp3Item) {
			this.mp3Item = mp3Item;
		}
	}

	// 下载歌词事件
	public static class DownloadLrcEvent {
		/**
		 * Carries no data; its type alone is the signal.
		 */
		public DownloadLrcEvent() {
			super();
		}
	}
	
	// 上传歌词事件
	public static class UploadLrcEvent {
		public UploadLrcEvent(int playDuration) {
			this.playDuration = playDuration;
		}
		
		/**
		 * Has a getter but no setter, though package-private access still lets classes in this
		 * package write it.
		 */
		int playDuration;

		public int getPlayDuration() {
			return playDuration;
		}
		
	}

	// 缓存更新
	public static class BufferingUpdateEvent {
		private int progress;

		public BufferingUpdateEvent(int progress) {
			super();
			this.progress = progress;
		}

		public int getProgress() {
			return progress;
		}

		public void setProgress(int progress) {
			this.progress = progress;
		}

	}

	// 还需要学习的时间
	public static class NeedLearTimeEvent {
		private int second;
		/**
		 * False until setFinish(true), since the constructor sets only the seconds.
		 */
		private boolean finish;

		public boolean isFinish() {
			return finish;
		}

		public void setFinish(boolean finish) {
			this.finish = finish;
		}

		public NeedLearTimeEvent(int second) {
			super();
			this.second = second;
		}

		public int getSecond() {
			return second;
		}

		public void setSecond(int second) {
			this.second = second;
		}
	}
}
