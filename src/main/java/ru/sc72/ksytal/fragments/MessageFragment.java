/*
 * Fragment that lists the stored messages of the device selected by MainActivity.id. initUI builds
 * the list on creation. onResume replaces the adapter with fresh data and registers the list for a
 * context menu, while ReloadData refreshes the existing adapter in place. The context menu deletes
 * either the long-pressed message or all messages, then reloads the list. The last three methods
 * show the rationale dialog and toasts for the RECEIVE_SMS permission flow.
 */
package ru.sc72.ksytal.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.PermissionRequest;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.activity.MainActivity;
import ru.sc72.ksytal.adapters.MessageAdapter;
import ru.sc72.ksytal.models.Message;
import ru.sc72.ksytal.orm.DataSource;

public class MessageFragment extends Fragment {

    ListView lv;
    MessageAdapter adapter;
    Context _context = null;
    List<Message> messages;

    /**
     * Holds the message under the last long-press, remembered in onCreateContextMenu for use by
     * REMOVE_MESSAGE.
     */
    private Message mMessage;
    /**
     * REMOVE_ALL is Menu.FIRST and REMOVE_MESSAGE the next id. Both are added in
     * onCreateContextMenu and matched in onContextItemSelected.
     */
    private static final int REMOVE_ALL = Menu.FIRST;
    private static final int REMOVE_MESSAGE = Menu.FIRST + 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        receiveSMS();

        try {
            // This requires initUI to have set the views. If loading throws, the exception is
            // caught and the previous adapter stays.
            if (adapter != null && lv != null) {
                messages = DataSource.getMessages(MainActivity.id);
                adapter = new MessageAdapter(_context, messages);
                lv.setAdapter(adapter);
                // The context menu is registered only here, so long-press deletion works only
                // after the fragment has resumed.
                registerForContextMenu(lv);
            }
        } catch (Exception e) {

        }
    }

    private void initUI() {
        _context = getActivity();

        lv = this.getView().findViewById(R.id.listView);
        messages = DataSource.getMessages(MainActivity.id);
        adapter = new MessageAdapter(_context, messages);
        lv.setAdapter(adapter);
    }

    public void receiveSMS() {
    }

    /** Обновление данных списка сообщений.*/
    public void ReloadData() {
        try {
            if (adapter != null && lv != null) {
                messages = DataSource.getMessages(MainActivity.id);
                // Unlike onResume, this keeps the existing adapter and only hands it the new list.
                adapter.newMessages(messages);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    /** Создание контекстного меню списка.
     * @param menu - ссылка на меню.
     * @param v - ссылка на представление.
     * @param menuInfo - информация о меню.*/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only long-presses on the listView id get menu items. The cast to AdapterContextMenuInfo
        // holds because that menu comes from an AdapterView.
        switch (v.getId()) {
            case R.id.listView:
                AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
                mMessage = (Message) adapter.getItem(acmi.position);
                menu.add(0, REMOVE_MESSAGE, 0, R.string.menu_delete);
                // With orders 0 and 1, single delete appears above delete all.
                menu.add(0, REMOVE_ALL, 1, R.string.menu_delete_all);
                break;
        }
    }
    /** Выбор в контекстном меню.
     * @param item - выбранный элемент контекстного меню.*/
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case REMOVE_MESSAGE:
                // With no remembered message nothing is deleted, but the item still counts as
                // handled.
                if (mMessage != null) {
                    mMessage.deleteMessage();
                    messages = DataSource.getMessages(MainActivity.id);
                    adapter.newMessages(messages);
                    adapter.notifyDataSetChanged();
                }
                return true;
            case REMOVE_ALL:
                // deleteAllMessages takes no device id. The list is then reloaded for the current
                // device only.
                Message.deleteAllMessages();
                messages = DataSource.getMessages(MainActivity.id);
                adapter.newMessages(messages);
                adapter.notifyDataSetChanged();
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Explains why SMS access is needed. OK continues with request.proceed, and the negative
     * button stops with request.cancel.
     */
    void showRationaleFor(final PermissionRequest request) {
        new AlertDialog.Builder(_context)
                .setMessage("Для отображения " +
                        "входящих сообщений и отчетов от устройств Кситал " +
                        "в приложении необходим системный доступ к чтению " +
                        "СМС сообщений.\n\nОткрыть диалог запроса разрешений?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("ОТМЕНА", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * Shows a long toast after RECEIVE_SMS is denied.
     */
    @OnPermissionDenied(Manifest.permission.RECEIVE_SMS)
    void showDeniedForReceiveSMS() {
        Toast.makeText(_context, "Входящие сообщения не будут " +
                "отображаться в приложении", Toast.LENGTH_LONG).show();
    }

    /**
     * After "never ask again" is chosen, a shorter toast asks the user to allow SMS access.
     */
    @OnNeverAskAgain(Manifest.permission.RECEIVE_SMS)
    void showNeverAskForReceiveSMS() {
        Toast.makeText(_context , "Для отображения " +
                "сообщений в приложении разрешите доступ к СМС ", Toast.LENGTH_SHORT).show();
    }
}
