/*
 * Downloads one file for a DownloadInfo on the calling thread and reports through
 * DownloadFastService.DownloadFastBinder. It calls download at the start and onProgress about once
 * a second, then ends with complete, cancel or failed. It first asks the server for the full
 * length, then requests the rest from the local file's current length and appends there, so a
 * stopped download resumes. A finished file is accepted only when both its length and its MD5
 * match.
 */
package com.qualatra.appstore.models;

import com.qualatra.appstore.activitys.AppDetailActivity;
import com.qualatra.appstore.services.DownloadFastService;
import com.qualatra.appstore.utils.MD5Utils;
import com.qualatra.appstore.utils.StorageFileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFastRunnable implements Runnable {
	private DownloadInfo downloadInfo;
	private int connectTimeout = 3000;
	private DownloadFastService.DownloadFastBinder binder;
	private long compareTime = 0;
	private AppDetailActivity appDetailActivity=new AppDetailActivity();

	public DownLoadFastRunnable(DownloadInfo downloadInfo, DownloadFastService.DownloadFastBinder binder) {
		this.downloadInfo = downloadInfo;
		this.binder = binder;
	}

	@Override
	public void run() {
		// Locking the DownloadInfo makes two runnables for the same info run one after another
		// instead of writing the same file together.
		synchronized (downloadInfo) {
			binder.download(downloadInfo);

			HttpURLConnection conn = null;
			InputStream is = null;
			RandomAccessFile raf = null;
			File downFile = new File(StorageFileUtils.getDiskDir("file_apks_new"), downloadInfo.getFileName());
			try {
				URL url = new URL(downloadInfo.getUrl());
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(connectTimeout);
				conn.setRequestMethod("GET");
				
				// Stays 0 unless the first response is 200.
				int downLenght = 0;
				if (conn.getResponseCode() == 200) {
					downLenght = conn.getContentLength();
				}
				conn.disconnect();
				
				// 2. 设置从这个位置开始读取数据
				long startPosition = downFile.length();
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(connectTimeout);
				conn.setRequestMethod("GET");
				// Example: with 4,000,000 bytes already on disk and a 10,000,000-byte file, the
				// header is "bytes=4000000-10000000".
				conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + downLenght);

				// 3. 通过RandomAccessFile把数据写到文件中.
				raf = new RandomAccessFile(downFile, "rwd");
				raf.seek(startPosition);

				// readLength counts every byte on disk, so the example needs 6,000,000 more bytes
				// to equal downLenght. If it falls short while the status is still downloading,
				// failed is reported; after a pause, no final callback is made.
				long readLength = startPosition;
				if (conn.getResponseCode() == 206) {
					is = conn.getInputStream();
					byte[] buf = new byte[8192];
					int len = 0;
					// 状态仍为下载中(2)时继续读取
					while ((len = is.read(buf)) != -1 && downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING) {
						// Reading ends at end of stream or as soon as the status leaves
						// STATUS_DOWNLOADING.
						raf.write(buf, 0, len);
						readLength = readLength + len;
						
						// compareTime starts at 0, so the first chunk reports progress at once.
						if (System.currentTimeMillis() - compareTime > 1000) {
							compareTime = System.currentTimeMillis();
							downloadInfo.transformNumber(downLenght, readLength);
							binder.onProgress(downloadInfo);
						}
					}
				}

				//1. 本地文件的长度等于服务器文件长度
				//2. md5验证码一致
				if (downLenght == readLength) {
					if (downloadInfo.getMd5().equalsIgnoreCase(MD5Utils.getMd5ByFile(downFile))) {
						downloadInfo.transformNumber(downLenght, readLength);
						binder.complete(downloadInfo);
					} else {
						binder.cancel(downloadInfo);
					}
				} else if (downloadInfo.getDownloadStatus() == DownloadInfo.STATUS_DOWNLOADING) {
					// 未暂停却没有读完(服务器未返回206或数据提前结束)
					binder.failed(downloadInfo);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any URL, connection or I/O error reports failed; the finally block then closes
				// the connection, stream and file.
				binder.failed(downloadInfo);
			} finally {
				try {
					if (conn != null) {
						conn.disconnect();
					}
					if (is != null) {
						is.close();
					}
					if (raf != null) {
						raf.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
