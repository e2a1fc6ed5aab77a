// Stand-in for the Mi push SDK (com.xiaomi.mipush.sdk): a pushed message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Five fields only, while the Mi push SDK's message also has an id and extras.
 */
public class MiPushMessage implements Serializable {
	private String content;
	private String topic;
	private String alias;
	private String title;
	private String description;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "content={" + content + "},topic={" + topic + "},alias={" + alias
				+ "},title={" + title + "},description={" + description + "}";
	}
}
