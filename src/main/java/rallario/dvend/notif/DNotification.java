/*
 * Posts a single status notification. It shows either a multi-line success message or a title and
 * text pair for an error. Every post uses one fixed id, so each new notification replaces the last
 * one. The public entry points all feed the private builder, which sets the content, the icons and
 * the tap action, plus vibration and sound when preferences allow them. The no-argument error
 * entry does nothing when error notifications are disabled; otherwise it picks maintenance or
 * logged-out text from a flag.
 */
package rallario.dvend.notif;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.cytelix.android.pref.SCPref;

import rallario.dapi.glob.DPFlag;
import rallario.dvend.R;
import rallario.dvend.act.ActivitySplash;
import rallario.dvend.glob.DPSet;

public abstract class DNotification {
	/**
	 * Shared by every post, so the system replaces the previous notification from this class
	 * instead of adding another.
	 */
	private final static int NOTIF_ID = 112358;
    
	private static PendingIntent buildPendingIntent(Context inContext) {
		Intent intent = new Intent(inContext, ActivitySplash.class);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(inContext);
		stackBuilder.addParentStack(ActivitySplash.class);
		stackBuilder.addNextIntent(intent);
		
		// Request code 0 with FLAG_ONE_SHOT, so the pending intent can be sent only once; tapping
		// opens the splash activity on top of its declared parent stack.
		return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
	}
	
	/**
	 * The error layout is used only when both resource ids are non-null; otherwise inMessage is
	 * split, so it must not be null on that path.
	 */
	private static void notify(Context inContext, String inMessage, Integer inErrorTitle, Integer inErrorText) {
		Resources resources = inContext.getResources();
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(inContext);
		
		if (inErrorTitle != null && inErrorText != null) {
			nBuilder.setContentTitle(resources.getString(inErrorTitle));
			nBuilder.setContentText(resources.getString(inErrorText));
		}
		else {
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			// For example, "A\nB" gives the lines A and B: A becomes the collapsed text and both
			// lines show when expanded. The fallback text applies only when split returns no
			// lines, as with a message made only of newlines.
			String[] lines = inMessage.split("\n");
			
			for (String line : lines) inboxStyle.addLine(line);
			
			nBuilder.setContentTitle(resources.getString(R.string.notif_success_title));
			if (lines.length > 0) nBuilder.setContentText(lines[0]);
			else nBuilder.setContentText("Your filters were satisfied!");
			nBuilder.setStyle(inboxStyle);
		}
		
		nBuilder.setSmallIcon(R.drawable.ic_notif);
		nBuilder.setAutoCancel(true);
		nBuilder.setContentIntent(buildPendingIntent(inContext));
		
		// The large icon is decoded from the launcher mipmap and scaled to the system's large-icon
		// size without filtering, on API 11 and above only.
		if (Build.VERSION.SDK_INT >= 11) {
			int height = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
			int width = (int) resources.getDimension(android.R.dimen.notification_large_icon_width);
			nBuilder.setLargeIcon(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher), width, height, false));
		}
		
		// Both preferences default to true when unset; the pattern waits 1000 ms, vibrates for
		// 1000 ms, then pauses for 1000 ms.
		if (SCPref.with(inContext).pref(DPSet.SETTING_NOTIF_VIBRATE).getBoolean(true)) {
			nBuilder.setVibrate(new long[] {1000, 1000, 1000});
		}
		
		if (SCPref.with(inContext).pref(DPSet.SETTING_NOTIF_SOUND).getBoolean(true)) {
			nBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		}
		
		NotificationManager nManager = (NotificationManager) inContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.notify(NOTIF_ID, nBuilder.build());
	}
	
	public static void notify(Context inContext, String inMessage) {
		notify(inContext, inMessage, null, null);
	}
	
	public static void notifyError(Context inContext, int inErrorTitle, int inErrorText) {
		notify(inContext, "", inErrorTitle, inErrorText);
	}
	
	public static void notifyError(Context inContext) {
		// Maintenance takes priority over the logged-out message when both could apply.
		if (SCPref.with(inContext).pref(DPSet.SETTING_NOTIF_ERROR_ENABLED).getBoolean(true)) {
			if (SCPref.with(inContext).pref(DPFlag.MAINTENANCE).getBoolean(false)) {
				notifyError(inContext, R.string.notif_maint_title, R.string.notif_maint_text);
			}
			else notifyError(inContext, R.string.notif_loggedout_title, R.string.notif_loggedout_text);
		}
	}
}
