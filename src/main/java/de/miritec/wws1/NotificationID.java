package de.miritec.wws1;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for the notifications the push service shows: a new one per call, so one message does not
 * replace another.
 */
public class NotificationID {

	private static final AtomicInteger id = new AtomicInteger(0);

	public static int getID() {
		return id.incrementAndGet();
	}
}
