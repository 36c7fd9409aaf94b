/*
 * Shows a list of Message objects as MessageItem views, reusing a recycled view by updating it
 * with the row's message instead of building a new one.
 */
package ru.sc72.ksytal.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import ru.sc72.ksytal.items.MessageItem;
import ru.sc72.ksytal.models.Message;

public class MessageAdapter extends BaseAdapter {

	Context _context;
	List<Message> messages;
	MessageItem messageItem;

	public MessageAdapter(Context context, List<Message> messages) {
		this._context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return this.messages.get(position);
	}
	
	/**
	 * Only replaces the list reference; the list redraws after notifyDataSetChanged is called.
	 */
	public void newMessages(List<Message> messages) {
		this.messages = messages;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = messages.get(position);
		// The cast relies on every recycled view having come from this adapter; the field keeps
		// only the most recent row's view.
		messageItem = (MessageItem) convertView;

		if (messageItem == null) {
			messageItem = new MessageItem(this._context, message);
		} else {
			messageItem.updateLayout(message);
		}

		return messageItem;
	}
}
