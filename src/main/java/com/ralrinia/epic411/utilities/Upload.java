/*
 * Holds the single file that FileUploadCall sends as the video part.
 */
package com.ralrinia.epic411.utilities;

import java.io.File;

public class Upload {
	private File fileAudio = null;
	public final static int AUDIO = 1;


	public void setFileAudio(File fileAudio) {
		this.fileAudio = fileAudio;
	}

	public File getFileAudio() {
		return this.fileAudio;
	}
}
