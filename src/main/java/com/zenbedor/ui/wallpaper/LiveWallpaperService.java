/*
 * Live wallpaper whose engine makes one MediaPlayer for each created surface, loops the saved
 * video on it, pauses it while hidden and releases it when the surface is destroyed.
 */
package com.zenbedor.ui.wallpaper;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.zenbedor.ui.wallpaper.utils.WallpaperUtil;

/**
 * 视频动态壁纸: loops the video saved under "wp_data", muted when "wp_mute" is "true".
 */
public class LiveWallpaperService extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new VideoEngine();
	}

	private class VideoEngine extends Engine {
		private MediaPlayer player;

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			String path = WallpaperUtil.getWallpaperSetting(LiveWallpaperService.this, "wp_data");
			// Without a saved path no player is made, and visibility changes then do nothing.
			if (path == null)
				return;
			try {
				player = new MediaPlayer();
				// The surface is attached before prepare, so the first frames draw into the
				// wallpaper.
				player.setSurface(holder.getSurface());
				player.setDataSource(path);
				player.setLooping(true);
				if ("true".equals(WallpaperUtil.getWallpaperSetting(LiveWallpaperService.this, "wp_mute")))
					player.setVolume(0, 0);
				player.prepare();
				player.start();
			} catch (Exception e) {
				// If any setup step fails, the half-built player is released and cleared, so later
				// visibility changes skip it.
				onSurfaceDestroyed(holder);
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (player == null)
				return;
			// The player resumes when the wallpaper is shown and pauses when it is hidden.
			if (visible)
				player.start();
			else
				player.pause();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			if (player != null) {
				player.release();
				player = null;
			}
		}
	}
}
