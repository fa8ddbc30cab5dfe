/*
 * Handles an incoming SMS broadcast. It parses each PDU in the intent extras and inserts each one
 * as an unread row in the SMS content provider, then shows a notification with the last message
 * body. Before any parsing, it shows a ChangeSMSApp notification whenever RestoreService reports
 * it is not running, so that notification appears even when the intent has no extras or PDUs.
 */
package com.obrono.intelli.receivers.sms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.services.RestoreService;

/**
 * BroadcastReceiver to receive SMS delivered intents
 */
public class SMSDelivered extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();

		Uri uri = Uri.parse("content://sms");
		G9NotificationManager oG9NotificationManager;

        oG9NotificationManager = new G9NotificationManager(context.getApplicationContext());

		if (!RestoreService.isServiceRunning()) {
			oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ChangeSMSApp);
		}

		if (extras == null)
			return ;

		String messageContent = "";

		// The PDUs arrive as an Object array whose items are cast to byte arrays. A missing array
		// ends processing before the final notification.
		Object[] pdus = (Object[])extras.get("pdus");

		if (pdus == null)
			return ;

		int smsCount = pdus.length;
		for (int i = 0; i < smsCount; i++)
		{
			SmsMessage sms  = SmsMessage.createFromPdu((byte[])pdus[i]);
			messageContent = sms.getMessageBody();

			ContentValues values = new ContentValues();
			values.put("body", messageContent);
			values.put("address", sms.getOriginatingAddress());
			// In the Android SMS provider, type 1 is the inbox. Together with read 0, this stores
			// each part as an unread received message.
			values.put("type", 1);
			values.put("protocol", sms.getProtocolIdentifier());
			values.put("service_center", sms.getServiceCenterAddress());
			values.put("date", sms.getTimestampMillis());
			values.put("read", 0);


			context.getContentResolver().insert(uri, values);
		}

		// messageContent keeps only the body of the last PDU, so a message split over several PDUs
		// shows only its final part. With an empty PDU array, the notification gets an empty
		// string.
		oG9NotificationManager.vShowNotification(Enumeration.NotificationType.SMSDelivered, messageContent);

	} // END onReceive
}
