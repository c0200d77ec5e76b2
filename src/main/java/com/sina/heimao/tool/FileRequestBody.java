/*
 * Wraps a file as an OkHttp request body that streams the file in chunks of up to 8192 bytes and
 * reports the whole-percent progress to a callback after each chunk is written.
 */
package com.sina.heimao.tool;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileRequestBody extends RequestBody {
	private File mFile;
	private MediaType mMediaType;
	private UploadProgress mUploadProgress;

	public FileRequestBody(File file, MediaType mediaType, UploadProgress mUploadProgress) {
		mFile = file;
		mMediaType = mediaType;
		this.mUploadProgress = mUploadProgress;
	}

	@Override public long contentLength() throws IOException {
		return mFile.length();
	}

	@Override public MediaType contentType() {
		return mMediaType;
	}

	@Override public void writeTo(BufferedSink sink) throws IOException {
		long fileLength = contentLength();
		Source source = Okio.source(mFile);
		Buffer buffer = new Buffer();
		long progress = 0;
		try {
			// For an empty file the first read returns -1, so the division below never runs. For a
			// 20000-byte file, a first chunk of 8192 bytes reports 819200 / 20000 = 40.
			for (long readCount; (readCount = source.read(buffer, 8192)) != -1; ) {
				sink.write(buffer, readCount);
				progress += readCount;
				int progressPercent = (int) ((progress * 100) / fileLength);
				mUploadProgress.progress(progressPercent);
			}
		} finally {
			source.close();
		}
	}

	public interface UploadProgress {
		void progress(int progress);
	}
}
