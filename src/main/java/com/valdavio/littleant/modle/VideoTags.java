/*
 * Holds one link between a video and a tag: the link's own id, the video id and the tag id, and
 * optionally the loaded video info and tag objects. Setting an id does not update the matching
 * object, and setting an object does not update the id.
 */
package com.valdavio.littleant.modle;

public class VideoTags {

	private static final long serialVersionUID = 4164079943294319239L;
	private long videoTagId;
	public long getVideoTagId() {
		return videoTagId;
	}
	public void setVideoTagId(long id) {
		this.videoTagId = id;
	}
	public long getVideoId() {
		return videoId;
	}
	public void setVideoId(long videoId) {
		this.videoId = videoId;
	}
	public long getTagId() {
		return tagId;
	}
	public void setTagId(long tagId) {
		this.tagId = tagId;
	}
	public LittleVideoInfo getVideoInfo() {
		return videoInfo;
	}
	public void setVideoInfo(LittleVideoInfo videoInfo) {
		this.videoInfo = videoInfo;
	}
	public Tags getTag() {
		return tag;
	}
	public void setTag(Tags tag) {
		this.tag = tag;
	}
	private long videoId;
	private long tagId;
	private LittleVideoInfo videoInfo;
	private Tags tag;

}
