/*
 * Turns the style fields inherited from PushNotificationBuilder into an Android Notification,
 * filling gaps with fallbacks: the app icon, a default channel and auto-cancel. The same fields
 * are also serialized by hand, and writeObject and readObject must keep one field order.
 */
package com.qualatra.android.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qualatra.android.push.notification.NotificationHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 默认的推送通知栏样式构建器
 * 
 */
public class DefaultPushNotificationBuilder extends PushNotificationBuilder {

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public Notification construct(Context context) {
		Notification.Builder builder = new Notification.Builder(context);

		// Defaults are applied only when some were chosen; zero leaves the builder untouched.
		if (mNotificationDefaults != 0) {
			builder.setDefaults(mNotificationDefaults);
		}

		// The sound is kept as a String and parsed to a Uri only here.
		if (mNotificationSound != null) {
			builder.setSound(Uri.parse(mNotificationSound));
		}

		if (mVibratePattern != null) {
			builder.setVibrate(mVibratePattern);
		}

		// Without a chosen status-bar icon the application's own icon is used, so a small icon is
		// always set.
		if (mStatusbarIcon != 0) {
			builder.setSmallIcon(mStatusbarIcon);
		} else {
			builder.setSmallIcon(context.getApplicationInfo().icon);
		}

		builder.setContentTitle(mNotificationTitle);
		builder.setContentText(mNotificationText);
		
		// An empty channel id or name gets a fixed fallback that is stored back into the field, so
		// a later serialization writes the fallback too.
		if(NotificationHelper.isChannelRequired(context)) {
			if(TextUtils.isEmpty(mChannelId)) {
				mChannelId = "com.qualatra.android.push";
			}
			if(TextUtils.isEmpty(mChannelName)) {
				mChannelName = "Push";
			}
			
			NotificationHelper.createChannel(context, mChannelId, mChannelName);
			builder.setChannelId(mChannelId);
		}

		Notification notification = null;
		// build() exists from Jelly Bean on; older platforms use the deprecated getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}

		if (notification == null) {
			return notification;
		}

		// Chosen flags replace the flags wholesale, so auto-cancel is present only if it was
		// included; with zero, auto-cancel is added so tapping the notification dismisses it.
		if (mNotificationFlags != 0) {
			notification.flags = mNotificationFlags;
		} else {
			notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击通知后会自动消除
		}

		return notification;
	}

	/**
	 * Fields are written in a fixed order that readObject reads back one for one; a boolean marks
	 * whether a sound follows, and the vibrate pattern is length-prefixed, with length 0 when it
	 * is null.
	 */
	private void writeObject(java.io.ObjectOutputStream oos) throws IOException {
		oos.writeInt(mStatusbarIcon);
		oos.writeInt(mNotificationFlags);
		oos.writeInt(mNotificationDefaults);

		if (mNotificationSound != null) {
			oos.writeBoolean(true);
			oos.writeObject(mNotificationSound.toString());
		} else {
			oos.writeBoolean(false);
		}

		if (mVibratePattern != null) {
			oos.writeInt(mVibratePattern.length);

			for (int i = 0; i < mVibratePattern.length; i++) {
				oos.writeLong(mVibratePattern[i]);
			}
		} else {
			oos.writeInt(0);
		}

		oos.writeObject(mNotificationTitle);
		oos.writeObject(mNotificationText);
		oos.writeObject(mChannelId);
		oos.writeObject(mChannelName);
	}

	private void readObject(java.io.ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		mStatusbarIcon = ois.readInt();
		mNotificationFlags = ois.readInt();
		mNotificationDefaults = ois.readInt();

		if (ois.readBoolean()) {
			mNotificationSound = (String) ois.readObject();
		}

		// A null pattern was written as length 0, so after reading, the field holds an empty array
		// and is never null.
		int patternLength = ois.readInt();
		mVibratePattern = new long[patternLength];
		for (int i = 0; i < patternLength; i++) {
			mVibratePattern[i] = ois.readLong();
		}

		mNotificationTitle = (String) ois.readObject();
		mNotificationText = (String) ois.readObject();
		mChannelId = (String) ois.readObject();
		mChannelName = (String) ois.readObject();
	}

}
