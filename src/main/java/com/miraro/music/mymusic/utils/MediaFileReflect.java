package com.miraro.music.mymusic.utils;

import android.webkit.MimeTypeMap;

import java.net.URLConnection;
import java.util.Locale;

/**
 * Tells media files by type the way the media scanner does: the MIME type from the file name's
 * extension (MimeTypeMap, then the platform's URLConnection table), then a file type from the
 * MIME type.
 */
public class MediaFileReflect {

	public static final int FILE_TYPE_UNKNOWN = 0;
	public static final int FILE_TYPE_AUDIO = 1;

	/**
	 * Returns null when the extension is unknown.
	 */
	public String getMimeTypeForFile(String path) {
		String mimeType = null;
		int dot = path.lastIndexOf('.');
		if (dot >= 0 && dot > path.lastIndexOf('/')) {
			String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		if (mimeType == null) {
			mimeType = URLConnection.guessContentTypeFromName(path);
		}
		return mimeType;
	}

	public int getFileTypeForMimeType(String mimeType) {
		if (mimeType != null && (mimeType.startsWith("audio/") || mimeType.equals("application/ogg"))) {
			return FILE_TYPE_AUDIO;
		}
		return FILE_TYPE_UNKNOWN;
	}

	public boolean isAudioFileType(int fileType) {
		return fileType == FILE_TYPE_AUDIO;
	}
}
