/*
 * Callback contract for objects that take a delivered Message through receiveMessage.
 */
package ru.sc72.ksytal;

import ru.sc72.ksytal.models.Message;

public interface receiveEvent {
	public abstract void receiveMessage(Message message);
}
