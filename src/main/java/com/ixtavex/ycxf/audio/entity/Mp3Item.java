/*
 * Holds one audio item's details as a mutable bean: identifiers, title, creation time, audio and
 * text links, theme image, credit, length in seconds, learning progress and counters. Every getter
 * returns its field unchanged and every setter stores its argument without checks, so nulls and
 * out-of-range numbers pass straight through. The comment, collect and praise counts are typed
 * Object, so callers must cast or convert them before doing arithmetic.
 */
package com.ixtavex.ycxf.audio.entity;

public class Mp3Item {
	private String TopicId;
	/**
	 * LearnHour, LearnTimes and LearnCount are stored independently; none is computed from
	 * another.
	 */
	private int LearnHour;
	/**
	 * Finished state is a String, not a boolean, so callers compare text rather than test a flag.
	 */
	private String IsFinished;
	private Object CommentCount;
	private Object CollectCount;
	/**
	 * Lower-case name unlike its neighbours, reached through getItemMp3Url and setItemMp3Url.
	 */
	private String itemMp3Url;
	private String ItemId;
	private int ItemCredit;
	private String ItemTitle;
	private String CreateTime;
	private int ItemSecond;
	private int LearnTimes;
	private int LearningProgress;
	private String ItemMp3TextUrl;
	private Object PraiseCount;
	private int LearnCount;
	/**
	 * An int rather than a boolean, so any value can be stored.
	 */
	private int MyIsPraise;
	
	/**
	 * A second audio link kept beside itemMp3Url; the bean does not choose between them.
	 */
	private String ItemMp3UrlV2;
	
	private String ItemThemeImgUrl;

	public String getItemMp3UrlV2() {
		return ItemMp3UrlV2;
	}

	public void setItemMp3UrlV2(String itemMp3UrlV2) {
		ItemMp3UrlV2 = itemMp3UrlV2;
	}

	public String getItemMp3TextUrl() {
		return ItemMp3TextUrl;
	}

	public void setItemMp3TextUrl(String itemMp3TextUrl) {
		ItemMp3TextUrl = itemMp3TextUrl;
	}

	public int getLearningProgress() {
		return LearningProgress;
	}

	public void setLearningProgress(int learningProgress) {
		LearningProgress = learningProgress;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public int getLearnTimes() {
		return LearnTimes;
	}

	public void setLearnTimes(int learnTimes) {
		LearnTimes = learnTimes;
	}


	public String getItemId() {
		return ItemId;
	}

	public void setItemId(String itemId) {
		ItemId = itemId;
	}

	public int getItemCredit() {
		return ItemCredit;
	}

	public void setItemCredit(int itemCredit) {
		ItemCredit = itemCredit;
	}

	public Object getPraiseCount() {
		return PraiseCount;
	}

	public void setPraiseCount(Object praiseCount) {
		PraiseCount = praiseCount;
	}

	public int getLearnCount() {
		return LearnCount;
	}

	public void setLearnCount(int learnCount) {
		LearnCount = learnCount;
	}

	public String getItemMp3Url() {
		return itemMp3Url;
	}

	public void setItemMp3Url(String itemMp3Url) {
		this.itemMp3Url = itemMp3Url;
	}

	public int getLearnHour() {
		return LearnHour;
	}

	public void setLearnHour(int learnHour) {
		LearnHour = learnHour;
	}

	public int getItemSecond() {
		return ItemSecond;
	}

	public void setItemSecond(int itemSecond) {
		ItemSecond = itemSecond;
	}

	public String getItemTitle() {
		return ItemTitle;
	}

	public void setItemTitle(String itemTitle) {
		ItemTitle = itemTitle;
	}

	public Object getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(Object commentCount) {
		CommentCount = commentCount;
	}

	public String getTopicId() {
		return TopicId;
	}

	public void setTopicId(String topicId) {
		TopicId = topicId;
	}

	public int getMyIsPraise() {
		return MyIsPraise;
	}

	public void setMyIsPraise(int myIsPraise) {
		MyIsPraise = myIsPraise;
	}

	public Object getCollectCount() {
		return CollectCount;
	}

	public void setCollectCount(Object collectCount) {
		CollectCount = collectCount;
	}

	public String getIsFinished() {
		return IsFinished;
	}

	public void setIsFinished(String isFinished) {
		IsFinished = isFinished;
	}

	public String getItemThemeImgUrl() {
		return ItemThemeImgUrl;
	}

	public void setItemThemeImgUrl(String itemThemeImgUrl) {
		ItemThemeImgUrl = itemThemeImgUrl;
	}


}
