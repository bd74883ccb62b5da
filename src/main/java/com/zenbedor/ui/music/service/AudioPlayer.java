/*
 * Keeps one shared playback queue on a single IjkMediaPlayer and drives it through each stage:
 * setting up the list, preparing, starting, pausing, resuming and moving between tracks. playList
 * and setPlayMode fill musiclist from originmusiclist, shuffling it in random mode, and curIndex
 * and curItem mark the position in it. play() first runs the long-track ad gate and the member
 * gate, then loads the proxied address. The player's callbacks continue the flow: onPrepared
 * starts sound, and onCompletion and onError pick another track and call play() again. State
 * changes go to IMusicObserver listeners through MessageManager, and DramaAdControl restarts
 * playback through onADFinish.
 */
package com.zenbedor.ui.music.service;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.funvking.App;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AudioPlayer  implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener,
		IMediaPlayer.OnPreparedListener,IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnSeekCompleteListener, DramaAdControl.DramaAdDelegate
{
	/**
	 * Values for playMode, set by setPlayMode and checked by onCompletion. Mode 1 repeats curItem,
	 * mode 2 walks musiclist in order and wraps, and mode 3 walks a shuffled copy in the same way.
	 */
	public static int PLAYMODE_SINGLE 		= 1; //单曲循环
	public static int PLAYMODE_CICLELIST 	= 2; //列表循环
	public static int PLAYMODE_RAND 		= 3; //随机播放
	
	/**
	 * The queue that next, previous, completion and error handling actually walk. It equals
	 * originmusiclist in the list modes and is a shuffled copy of it in random mode. curIndex
	 * indexes this list, not originmusiclist.
	 */
	ArrayList<MusicItem> musiclist = new ArrayList<MusicItem>();
	MusicItem curItem;
	int curIndex;
	IjkMediaPlayer player = null;
	private static AudioPlayer instance;
	private int playMode = PLAYMODE_CICLELIST;
	String source;
	/**
	 * Reset to 0 by each play(), so each track gets one retry on its unproxied URL in onError.
	 */
	int retrytime = 0;
	/**
	 * Set by onPrepared and cleared by play() and onError. onCompletion only advances when it is
	 * true, so a completion after a failed load does not start another track.
	 */
	boolean playsuccess;
	/**
	 * Counts consecutive failed tracks. onPrepared resets it. Once it reaches 5, onError and
	 * onCompletion stop moving on to further tracks.
	 */
	int errortime = 0;
	ArrayList<MusicItem> originmusiclist 	= new ArrayList<MusicItem>(); //记录当前原始播放列表
	/**
	 * Only ever added to here, so a track id counts at most once for the life of this instance.
	 */
	ArrayList<Integer> logplay 			= new ArrayList<Integer>();		//记录播放过的歌曲 避免对同一首歌多次计算插放数
	AudioFocusManager audioFocusManager;
	/**
	 * The track that was current at the previous countPlayMusicNum call. Its duration decides
	 * whether the time since then counts as a long play.
	 */
	MusicItem countMusic;


	/**
	 * -1 means the value has not been read yet; the first countPlayMusicNum call loads it from the
	 * persisted dramaplaycount setting.
	 */
	int curPlayNum = -1; //当前播放歌曲数
	/**
	 * Holds the wall-clock time in ms of the last countPlayMusicNum call. 0 means no call yet, or
	 * a reset by onADFinish.
	 */
	long  curplaytime = 0; //当前歌曲播放时间
	/**
	 * The KwDate date string of the day the starting ad threshold was last reached. While it
	 * equals today, isNeedShowDramaAD uses dramaadsep instead of dramaadstartsep.
	 */
	String strinitdramadate = "";
	public AudioPlayer()
	{

	}
	/**
	 * Lazily creates the shared instance on first call. The IjkMediaPlayer itself is only created
	 * later, by initplayer.
	 */
	public static AudioPlayer getInstance()
	{
		if(instance==null)
		{
			instance = new AudioPlayer();
		}
		return instance;
	}
	/**
	 * Replaces the queue and selects the start track without starting playback. An out-of-range
	 * index, or the very item already current (same reference), leaves queue and source unchanged.
	 * In random mode the list is shuffled and the chosen item is looked up again. For example,
	 * picking index 2 of [A,B,C,D] might give [C,A,D,B] with curIndex 0.
	 */
	public void playList(ArrayList<MusicItem> list,int index,String fromsource)
	{
		if(list.size()<=index) return;
		if(list.get(index)==curItem) return;
			
		source = fromsource;
		this.musiclist.clear();
		originmusiclist.clear();
		originmusiclist.addAll(list);
		
		if(list.size()<=index) return;
		if(playMode==PLAYMODE_RAND)
		{
			//随机播放的，需要打乱列表
			MusicItem item = list.get(index);
			ArrayList<MusicItem> randlist = getRandList(list);
			int curindex = randlist.indexOf(item);
			
			this.musiclist.addAll(randlist);
			this.curIndex = curindex;
			this.curItem	= item;
		}
		else
		{
			this.musiclist.addAll(list);
			this.curIndex = index;
			this.curItem 	= list.get(index);
		}
	}
	/**
	 * Returns a shuffled copy and leaves the argument untouched. Each position i is swapped with a
	 * random position in [0, len). For an empty list the loop body never runs, so nextInt(0) is
	 * never reached.
	 */
	public ArrayList<MusicItem> getRandList(ArrayList<MusicItem> list)
	{
		ArrayList<MusicItem> randlist = new ArrayList<MusicItem>();
		randlist.addAll(list);
		int len = list.size();
		Random r = new Random();
		
		for ( int i = 0; i < randlist.size(); i++)
		{
			int index = r.nextInt(len);
			if(i==index) continue;
			MusicItem item = randlist.get(i);
			randlist.set(i, randlist.get(index));
			randlist.set(index, item);
		}
		return randlist;
	}
	public MusicItem getPlayMusic()
	{
		return curItem;
	}
	public ArrayList<MusicItem> getPlayList()
	{
		return originmusiclist;
	}
	/**
	 * Creates the player once and registers this object for all five callbacks. The
	 * AudioFocusManager, however, is rebuilt on every call, and play() makes one call per track.
	 */
	public void initplayer()
	{
		if(player==null)
		{
	    	player = new IjkMediaPlayer();
		    player.setOnPreparedListener(this);
	        player.setOnCompletionListener(this);
	        player.setOnInfoListener(this);
	        player.setOnErrorListener(this);
	        player.setOnSeekCompleteListener(this);
		}		
		audioFocusManager = new AudioFocusManager(App.getInstance());
	}
	public void setVolume(float leftvolume,float rightvolume)
	{
		if(player != null)
		player.setVolume(leftvolume, rightvolume);
	}
	public void setSpeed(float speed)
	{
		if(player != null)
		player.setSpeed(speed);
	}
	/**
	 * Starts preparing curItem; sound only begins later, in onPrepared. Retry state is reset
	 * before the ad gate and the member gate, and either gate may return here with nothing loaded.
	 * The player is stopped and reset before setDataSource, because a media player accepts a new
	 * source only from its idle state.
	 */
	public void play()
	{
		if(curItem==null) return;
		
		retrytime = 0;
		playsuccess = false;
		// A new start: a position saved by Pause belongs to the track before.
		mCurPosition = -1;
		if(countPlayMusicNum()) return;

		if(isNeedShowVipTip()) return;//试听一段普通用户

		// A play is counted only for a track that is not liked and not yet logged. The flag is
		// passed to the analytics event.
		boolean bCount = false; //是否需要计算播放次数
		if(!MusicLikeMgr.getInst().isMusicLiked(curItem))
		{
			if(!logplay.contains(curItem.id))
			{
				logplay.add(curItem.id);
				bCount = true;
			}
		}
		UmengEventTracker.trackPlayMusic(curItem, bCount, source);
		// The proxied address is tried first. onError falls back once to curItem.url directly.
		String url = App.getProxy().getProxyUrl(curItem.url);

		try 
		{
			Notifier.getInstance().showPlayInfo(curItem);
			
			initplayer();
			player.stop();
			player.reset();
			
			player.setDataSource(url);
			player.prepareAsync();
			// Focus is requested after prepareAsync, so a refusal is only logged and loading goes
			// on.
			if(!audioFocusManager.requestAudioFocus())
			{
				LogMgr.e("", "获取音频焦点失败");
			}
		} 
		catch (Exception e) 
		{
			// Handled as the player's own error: a retry on the plain address, then the next track.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	    
	    // Sent whether loading started or failed. Observers get PlayRealStart later, from
	    // onPrepared, once audio really begins.
	    MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>()
			{
				public void call()
				{
					ob.IMusicObserver_PlayStart();
				}
			}); 
	}
	/**
	 * Returning true makes play() return before anything is loaded. For example, a track with
	 * duration 1000 is never loaded for a user whose vipStatus is not 1 while dramavip is on; only
	 * the membership dialog appears.
	 */
	boolean isNeedShowVipTip()
	{
		 if(ModMgr.getUserMgr().vipStatus()!= 1 //不是vip用户
		&&ConfMgr.getBoolValue("appconfig", "dramavip", false) //音频剧开关打开
		&& curItem != null
		&& (curItem.duration > 900))  //歌曲长度大于15分钟
		{
			DramaAdControl.getInstance().showDramaVipTip();
			return true;
		}
		return false;
	}
	/**
	 * Returns true when it has stopped the main player to show the ad prompt, so play() must
	 * return. First it may grow the long-play counter. If the previous track was longer than 900
	 * and more than 10 minutes passed since the previous call, curPlayNum rises by one, is
	 * persisted, and a reward ad is preloaded. For example, a long episode started at t=0 and
	 * another play 11 minutes later adds one; a skip after 5 minutes adds nothing.
	 */
	private boolean countPlayMusicNum()
	{
		//判断当前是否需要计算歌曲播放数
		if(!LocalADMgr.getInstance().showDramaAD()) return false;

		if(curPlayNum == -1)
			curPlayNum = ConfMgr.getIntValue("appconfig", "dramaplaycount", 0);
		long curtime = new Date().getTime();
		if(countMusic!= null && countMusic.duration > 900)
		{
			// The curplaytime > 0 test skips the very first call and the call right after
			// onADFinish, when there is no earlier start time.
			if(curtime - curplaytime> 10*60*1000 && curplaytime> 0) //距离上一首超过10分钟了
			{
				curPlayNum ++;
				ConfMgr.setIntValue("appconfig", "dramaplaycount", curPlayNum,false);
			}

			//预加载广告
			DramaAdControl.getInstance().readyRewardAd();
		}
		// Recorded on every call, including ones that then show the prompt, so the next call
		// measures from this start.
		countMusic = curItem;
		curplaytime = curtime;
		try {
			if(curItem != null
					&& (curItem.duration > 900) //歌曲长度大于15分钟
					&& isNeedShowDramaAD())
			{
				// A separate platform MediaPlayer plays the bundled clip. It starts itself when
				// prepared and releases itself when done, independent of the main player.
				MediaPlayer m = new MediaPlayer();
				AssetFileDescriptor src = App.getInstance().getAssets().openFd("dramaad.mp3");
				m.setDataSource(src.getFileDescriptor(), src.getStartOffset(), src.getLength());
				src.close();
				m.setAudioStreamType(AudioManager.STREAM_MUSIC);
				m.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				m.prepareAsync();

				// Pause tells the screens and reset stops the main player, so only the bundled
				// clip plays under the prompt. A reset player has no position to resume, so the
				// next Resume plays (and asks) again.
				Pause();
				if(player!=null)
				{
					player.stop();
					player.reset();
				}
				mCurPosition = -1;
				DramaAdControl.getInstance().showDramaADTip(this);
				return true;
			}
		} catch (Exception e) {
		}
		// Reached when the gate does not apply and after any exception above, so the track then
		// plays normally.
		return false;
	}
	/**
	 * Called by DramaAdControl once an ad is earned. Zeroing and persisting the counter means
	 * later long plays must again reach the threshold before another prompt. Clearing curplaytime
	 * keeps the ad time from counting as a play. play() then loads curItem again.
	 */
	@Override
	public void onADFinish(boolean bWatchFinished) {
		//可以继续播放
		curPlayNum = 0;
		curplaytime = 0;
		ConfMgr.setIntValue("appconfig", "dramaplaycount", curPlayNum,false);
		play();
	}
	//是否需要展示剧广告
	private boolean isNeedShowDramaAD()
	{
		if(!LocalADMgr.getInstance().showDramaAD()) return false;
		if (!ConfMgr.getBoolValue("appconfig", "dramaad", true))
			return false;

		// The threshold is dramaadstartsep until it has been reached once today, then dramaadsep.
		// For example, with startsep 1 and sep 3, the first long play of the day can trigger the
		// prompt and stores today's date. After onADFinish zeroes the count, three more long plays
		// are needed. Even with the count high enough, true also needs a loaded reward ad.
		int startsep = ConfMgr.getIntValue("appconfig", "dramaadstartsep", 1);
		int sep 	 = ConfMgr.getIntValue("appconfig", "dramaadsep", 1);
		String today = new KwDate().toDateString();
		if(!TextUtils.isEmpty(strinitdramadate) //已有记录日期
				&&strinitdramadate.equals(today))   //记录日期就是今天
		{

		}
		else
			sep = startsep;

		if(curPlayNum >= sep) //播放达到N首歌
		{
			if(sep == startsep)
				strinitdramadate = today;   //更新日期
			if(DramaAdControl.getInstance().isADReady()) //判断广告是否已经ready
				return true;
		}
		return false;
	}
	/**
	 * Does nothing unless audio is actually playing. Saving the position lets Resume seek back
	 * instead of reloading.
	 */
	public void Pause()
	{
		if(player != null && player.isPlaying()) 
		{
			mCurPosition = player.getCurrentPosition();
			player.pause();
			Notifier.getInstance().showPlayInfo(curItem);

			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>()
			{
				public void call()
				{
					ob.IMusicObserver_PlayPause(false);
				}
			});
		}
	}
	/**
	 * curIndex is kept as is, so after removing an item before the current one it points one track
	 * further on.
	 */
	public void removeMusicFromList(MusicItem item)
	{
		if(originmusiclist!=null)
		{
			originmusiclist.remove(item);
			this.musiclist.remove(item);	
		}
	}
	/**
	 * Rebuilds musiclist from originmusiclist for the new mode and finds curItem again, so
	 * playback continues from the same track; choosing random again reshuffles. If curItem is
	 * absent, curIndex becomes -1 and the next advance lands on index 0.
	 */
	public void setPlayMode(int playmode)
	{
		if(playmode==PLAYMODE_RAND)
		{
			ArrayList<MusicItem> randlist = getRandList(originmusiclist);
			musiclist.clear();
			musiclist.addAll(randlist);
			if(curItem!=null)
				curIndex = randlist.indexOf(curItem);
		}
		else
		{
			this.musiclist.clear();
			this.musiclist.addAll(originmusiclist);
			if(curItem!=null)
				curIndex = this.musiclist.indexOf(curItem);
		}		
		this.playMode = playmode;
	}
	public int getPlayMode()
	{
		return this.playMode;
	}
	/**
	 * Set only by Pause. It is cleared by play(), by the ad prompt and by a successful Resume.
	 */
	private long mCurPosition = -1; //如果不为-1 说明从暂停中恢复 否则为正常播放
	/**
	 * With a saved position, seeks and restarts without reloading. Otherwise it calls play(),
	 * which loads curItem from the start and may raise the ad or member prompt. Does nothing
	 * before initplayer has created the player.
	 */
	public void Resume()
	{
		if(player==null) return;
		if(!player.isPlaying()) 
		{
			if(mCurPosition!=-1)
			{
				player.seekTo(mCurPosition);
				player.start();
				Notifier.getInstance().showPlayInfo(curItem);
				if(audioFocusManager!=null)
					audioFocusManager.requestAudioFocus();
				mCurPosition = -1;
			}
			else
			{
				play();
			}
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>()
			{
				public void call()
				{
					ob.IMusicObserver_PlayPause(true);
				}
			});
		}
	}
	public void PlayOrResume()
	{
		if(player==null) return;
		
		if(player.isPlaying()) 
		{
			Pause();
		}
		else
		{
			Resume();
		}
	}
	public boolean isPlaying()
	{
		if(player != null)
			return player.isPlaying();
		return false;
	}
	/**
	 * The player reports milliseconds as a long, narrowed to int here; the result is 0 before
	 * initplayer.
	 */
	public int getDuration()
	{
		if(player!=null)
			return (int) player.getDuration();
		return 0;
	}
	public int getCurrentPosition()
	{
		if(player!=null)
			return (int) player.getCurrentPosition();
		return 0;
	}

	/**
	 * An IllegalStateException from seeking while the player is not in a seekable state is
	 * ignored.
	 */
	public void seek(int msec)
	{
		
		try
		{
			if(player!=null)
				player.seekTo(msec);
		}
		catch(IllegalStateException e)
		{
			
		}
	}

	/**
	 * Ignores queues of 0 or 1 tracks. It wraps from the last index to 0 and plays the next track
	 * even in single mode, where onCompletion would repeat.
	 */
	public void nextMusic()
	{
		if(musiclist.size()<=1) return;
		curIndex++;
		if(curIndex>=musiclist.size()) curIndex = 0;
		curItem = musiclist.get(curIndex);
		saveCurMusicId();
		play();
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>()
		{
			public void call()
			{
				ob.IMusicObserver_ChangeMusic();
			}
		});
	}
	/**
	 * Wraps from index 0 to the end; for example, with 4 tracks curIndex 0 becomes 3.
	 */
	public void preMusic()
	{
		if(musiclist.size()<=1) return;
		curIndex--;
		if(curIndex<0) curIndex = musiclist.size()-1;
		curItem = musiclist.get(curIndex);
		saveCurMusicId();
		play();
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>()
		{
			public void call()
			{
				ob.IMusicObserver_ChangeMusic();
			}
		});
	}
    /**
     * Resetting errortime here ends a run of failures only once a track actually loads.
     */
    @Override
	public void onPrepared(IMediaPlayer impPlayer) {
		player.start();
		errortime = 0;
		playsuccess = true;
		Notifier.getInstance().showPlayInfo(curItem);
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>()
		{
			public void call()
			{
				ob.IMusicObserver_PlayRealStart();
			}
		});
	}

	/**
	 * Advances only with a non-empty queue, fewer than 5 consecutive errors and a track that
	 * really played. In single mode curItem stays, so play() restarts it. PlayComplete is
	 * broadcast in every case, after the next load has begun.
	 */
	@Override
	public void onCompletion(IMediaPlayer mp) {
		if(musiclist.size()>0&&errortime<5&&playsuccess)
		{
			if(playMode==PLAYMODE_CICLELIST||playMode==PLAYMODE_RAND)
			{
				curIndex++;
				if(curIndex>=musiclist.size()) curIndex = 0;
				curItem = musiclist.get(curIndex);
				saveCurMusicId();
			}
			else if(playMode==PLAYMODE_SINGLE)
			{
				
			}
			play();
		}
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>()
		{
			public void call()
			{
				ob.IMusicObserver_PlayComplete();
			}
		}); 
	}

	/**
	 * On a track's first failure it retries with the unproxied curItem.url and returns. Later
	 * failures raise errortime and, while it is below 5, move to the next track with wrap-around.
	 * For example, three dead tracks in a row each use their one retry while errortime goes 1, 2,
	 * 3. A fifth consecutive failure stops there.
	 */
	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		playsuccess = false;

		//第一次出错时直接用原始地址重试
		if (retrytime == 0 && null != curItem)
		{			
			MobclickAgent.onEvent(App.getInstance(),"playmusicretry");

			retrytime =1;
			try 
			{
    			player.stop();
    			player.reset();
				player.setDataSource(curItem.url );
    			player.prepareAsync();
			} catch (Exception ee) {
				BaseToast.show("播放错误1，请检查网络连接");
				MobclickAgent.onEvent(App.getInstance(),"playmusicerror");
			}

			return false;
		}
		
		errortime ++;
		if(errortime<5)
		{
			curIndex++;
			if(curIndex>=musiclist.size()) curIndex = 0;
			curItem = musiclist.get(curIndex);
			saveCurMusicId();
			play();
		}
		BaseToast.show("播放错误2，请检查网络连接");
		
		MobclickAgent.onEvent(App.getInstance(),"playmusicerror");
		return true;
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		return true;
	}
	
	/**
	 * Requires a player created by initplayer. Afterwards, the next play() builds a fresh one.
	 */
	public void release()
	{
		player.release();
		player = null;
	}
	void saveCurMusicId()
	{
	}

    @Override
	public void onSeekComplete(IMediaPlayer mp) {
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_MUSIC, new MessageManager.Caller<IMusicObserver>()
		{
			public void call()
			{
				ob.IMusicObserver_SeekComplete();
			}
		}); 
	}
}
