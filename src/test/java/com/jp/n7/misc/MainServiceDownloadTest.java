/*
 * Binds MainService the way the app's screens do and drives its two download entry points against
 * image files under W. The plain queue saves each URL in turn, showing a toast and sending a
 * media-scan broadcast for each file. The listener variant runs one batch at a time, reporting
 * progress and finally the saved list, and refuses a second batch while one is running. saved()
 * maps a file name to its path under DataKeeper.imagePath and scans() reads back the scan
 * broadcasts, so assertions compare the two.
 */
package com.jp.n7.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.jp.n7.AppTestSupport;
import com.jp.n7.model.CircleImage;
import com.jp.n7.service.DownThread;
import com.jp.n7.service.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.util.DataKeeper;

/** MainService as its screens bind and call it, downloading from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceDownloadTest {
	private static final String W = "http://127.0.0.1:18080/www/img/";
	private final Application app = RuntimeEnvironment.getApplication();
	private MainService service;

	@Before
	public void bind() {
		AppTestSupport.host();
		// BIND_AUTO_CREATE creates the service, and the connection callback stores its instance in
		// service.
		app.bindService(new Intent(app, MainService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = ((MainService.MsgBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback is delivered on the main looper, so it must be idled; until then
		// service is still null.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String saved(String name) {
		return new File(DataKeeper.imagePath, name).getAbsolutePath();
	}

	// the files announced to the media store, in order
	private List<String> scans() {
		List<String> out = new ArrayList<>();
		// Keeps only ACTION_MEDIA_SCANNER_SCAN_FILE broadcasts, as file paths, in the order they
		// were sent.
		for (Intent i : shadowOf(app).getBroadcastIntents()) if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) out.add(i.getData().getPath());
		return out;
	}

	@Test
	public void queueDownloadsOneFileAfterAnotherWithAToastAndScanEach() {
		service.addDownloadList(new String[]{W + "p1.png", W + "p2.png"});
		// A second call while the first is still queued is appended, so three toasts follow, one
		// per file.
		service.addDownloadList(new String[]{W + "p3.png"});
		AppTestSupport.waitFor("three files", () -> ShadowToast.shownToastCount() == 3);
		for (String name : new String[]{"p1.png", "p2.png", "p3.png"}) assertTrue(name, ShadowToast.showedToast("图片下载成功" + saved(name)));
		assertEquals(List.of(saved("p1.png"), saved("p2.png"), saved("p3.png")), scans());
		assertEquals(3, ShadowMediaScannerConnection.getSavedPaths().size());
		// The saved p3.png has the same byte length as the served file, so the whole file was
		// written.
		assertEquals(new File("stubs/server/www/img/p3.png").length(), new File(saved("p3.png")).length());
	}

	/**
	 * Records what a DownLoadListener is told: progress lines as "downloaded/amount url", and done
	 * stays null until onDownloaded is called.
	 */
	static class Recorder implements DownThread.DownLoadListener {
		final List<String> progress = new ArrayList<>();
		List<String> done;

		@Override
		public void onDownloading(String url, int amount, int downLoaded) {
			// For example "1/3 " followed by p4.png's saved path; the url passed in is the saved
			// file path, as the assertions show.
			progress.add(downLoaded + "/" + amount + " " + url);
		}

		@Override
		public void onDownloaded(ArrayList<CircleImage> list) {
			// Built fresh on each call, so non-null means the batch has ended.
			done = new ArrayList<>();
			for (CircleImage c : list) done.add(c.getImageUrl());
		}
	}

	@Test
	public void batchReportsProgressThenTheSavedFilesAndRefusesASecondBatchMeanwhile() {
		Recorder first = new Recorder(), second = new Recorder(), empty = new Recorder();
		service.addDownloadList(new String[]{W + "p4.png", W + "p5.png", W + "p6.png"}, first);
		service.addDownloadList(new String[]{W + "p7.png"}, second);
		// A second batch during the first is refused with a toast, and its listener never hears
		// anything.
		assertEquals("正在下载文件，请稍后!", ShadowToast.getTextOfLatestToast());
		AppTestSupport.waitFor("the batch", () -> first.done != null);
		// A batch of 3 reports only 1/3 and 2/3; the last file is reported only through
		// onDownloaded.
		assertEquals(List.of("1/3 " + saved("p4.png"), "2/3 " + saved("p5.png")), first.progress);
		assertEquals(List.of(saved("p4.png"), saved("p5.png"), saved("p6.png")), first.done);
		assertTrue(new File(saved("p6.png")).isFile());
		assertEquals(3, ShadowMediaScannerConnection.getSavedPaths().size());
		// The scan broadcasts match the finished list exactly and in order.
		assertEquals(first.done, scans());
		assertTrue(second.progress.isEmpty() && second.done == null);

		// An empty array fires neither callback even after idling, and the next batch is still
		// accepted, so the empty call leaves the service free.
		service.addDownloadList(new String[0], empty);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(empty.progress.isEmpty() && empty.done == null);
		// The same p7 batch that was refused earlier is accepted now that the first batch has
		// finished.
		service.addDownloadList(new String[]{W + "p7.png"}, second);
		AppTestSupport.waitFor("a new batch after the first", () -> second.done != null);
		assertEquals(List.of(saved("p7.png")), second.done);
	}
}
