package com.dravodex.pelbenor.lib.html.model;

/**
 * The HTML of an HTML module together with the data version it came with. Version 0 with empty
 * contents stands for "nothing downloaded yet".
 */
public class HtmlContents {

	private int dataVersion;
	private String contents;

	public HtmlContents() {
	}

	public HtmlContents(int dataVersion, String contents) {
		this.dataVersion = dataVersion;
		this.contents = contents;
	}

	public int getDataVersion() {
		return dataVersion;
	}

	public void setDataVersion(int dataVersion) {
		this.dataVersion = dataVersion;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}
}
