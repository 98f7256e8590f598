/*
 * Plain-text NORM telegram of type STRING whose whole body is the text; encode appends it
 * unchanged and decode stores the body as given, with no trimming or length check.
 */
package com.obtedor.ocs.telegram;

public class RceMessageString extends RceTelegramNORM {
	private String text = "";

	public RceMessageString() {
		super(MessageType.STRING);
	}

	@Override
	protected void addEncodedMessageBody(StringBuilder body) {
		body.append(text);
	}

	@Override
	protected void decodeMessageBody(String body) {
		text = body;
	}

	@Override
	public RceMessageString decode(String str) {
		return (RceMessageString) super.decode(str);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
