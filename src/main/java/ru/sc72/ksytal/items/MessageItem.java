/*
 * Builds one row for a Message. A plain message shows its text in a single label. A report message
 * becomes a stack of title and status lines plus rows of zone tiles inside report_main. The
 * constructor inflates the report layout into this view and calls initReportUI, which fills the
 * date, the time and either the text label or the report block. updateLayout swaps in another
 * Message, clears report_main and rebuilds or hides it, so the same row can show a different
 * message. Tapping a zone tile shows a toast through ShowMessage.
 */
package ru.sc72.ksytal.items;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.sc72.ksytal.R;
import ru.sc72.ksytal.models.Message;

public class MessageItem extends LinearLayout {


    /**
     * The current message is read by initReportUI, setData and updateLayout. It must be set before
     * initReportUI runs.
     */
    private Message message;

    private View mainView;
    private TextView textLabel, dateLabel, timeLabel;

    private Context _context;
    private LayoutInflater inflater;

    private LinearLayout report_main;

    /**
     * Tag for the debug logs that print report_main height after each addition.
     */
    public static String TAG = "ksytal";

    /**
     * The inflater is kept because report lines and zone tiles are inflated later. The message is
     * assigned before initReportUI because that method reads it.
     */
    public MessageItem(Context context, Message msg) {
        super(context);
        _context = context;

        LayoutInflater li = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.inflater = li;
        message = msg;
        mainView = li.inflate(R.layout.report, this, true);
        initReportUI();
    }
    private void initReportUI(){
        try {
            textLabel = findViewById(R.id.messageText);
            dateLabel = findViewById(R.id.date);
            timeLabel = findViewById(R.id.time);
            report_main = findViewById(R.id.report_main);

            dateLabel.setText(message.getDate());
            timeLabel.setText(message.getTime());
            // A plain message hides the report block and prefers the parsed text, falling back to
            // the raw text when the parsed text is null.
            if (!message.getisReport()) {
                report_main.setVisibility(View.GONE);
                textLabel.setVisibility(View.VISIBLE);
                if (message.getParse_text() != null) {
                    textLabel.setText(message.getParse_text());
                } else {
                    textLabel.setText(message.getText());
                }
            } else {
                report_main.setVisibility(View.VISIBLE);
                textLabel.setVisibility(View.GONE);
                Log.d(TAG,String.valueOf(report_main.getHeight()));
                // Report text is split into lines on newline characters, so parse_text must be
                // non-null for reports. A line containing the state heading word becomes a title
                // row. Every other line becomes a status line with an icon.
                String[] parts_report = message.getParse_text().split("\\n");
                for (int i = 0; i < parts_report.length; i++) {
                    View view;
                    if (parts_report[i].contains("Состояние")) {
                        // The view is inflated against report_main without attaching it. Adding it
                        // is decided below, per line.
                        view = inflater.inflate(R.layout.report_title, report_main, false);
                        ((TextView) view.findViewById(R.id.textTitle)).setText(parts_report[i]);
                    } else {
                        view = inflater.inflate(R.layout.report_line, report_main, false);
                        ImageView imageView = view.findViewById(R.id.imageState);
                        ((TextView) view.findViewById(R.id.textLine)).setText(parts_report[i]);
                        // Icon keywords are checked in order and the first match wins. A line
                        // containing both the lock keyword and an "on" keyword gets the lock icon.
                        // Lines that match nothing hide the icon.
                        if (parts_report[i].contains("контроле")) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.lock);
                        } else if (parts_report[i].contains("Вкл") || parts_report[i].contains("в норме")) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.on);
                        } else if (parts_report[i].contains("Откл") || parts_report[i].contains("Нет 220В")) {
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setImageResource(R.drawable.off);
                        } else if (parts_report[i].contains("поддержания")) {
                            imageView.setVisibility(GONE);
                        } else imageView.setVisibility(GONE);
                    }
                    // Empty lines are inflated but not added. For example, "a\n\nb" splits into
                    // "a", "" and "b", and only two rows are added.
                    if (!parts_report[i].equals(""))
                    report_main.addView(view);
                    Log.d(TAG,String.valueOf(report_main.getHeight()));

                }
                // The zones string holds one character per zone. An empty string skips the whole
                // zone block. When zones exist, a title row is added before the tiles.
                if (message.getZones().length() > 0) {
                    View view;
                    view = inflater.inflate(R.layout.report_title, report_main, false);
                    ((TextView) view.findViewById(R.id.textTitle)).setText("Зоны контроля");
                    report_main.addView(view);
                    Log.d(TAG,String.valueOf(report_main.getHeight()));
                    // Two row containers are inflated from the same layout without a parent. Zone
                    // tiles are split between them below.
                    View zones_first = inflater.inflate(R.layout.empty_lay,null,false);
                    LinearLayout firstRow = zones_first.findViewById(R.id.zones);
                    View zones_second = inflater.inflate(R.layout.empty_lay,null,false);
                    LinearLayout secondRow = zones_second.findViewById(R.id.zones);
                    char[] zons = message.getZones().toCharArray();
                            for (int i = 0; i < zons.length; i++) {
                                View zoneView = inflater.inflate(R.layout.zone_item, null, false);
                                LinearLayout zoneColor = zoneView.findViewById(R.id.zone_color);
                                TextView ZoneNumber = zoneView.findViewById(R.id.zoneNumber);
                                TextView ZoneStatus = zoneView.findViewById(R.id.zoneState);
                                // The tile number is the 1-based position in the string, and the
                                // status shows the raw character.
                                ZoneNumber.setText(String.valueOf(i + 1));
                                ZoneStatus.setText(String.valueOf(zons[i]));
                            // H and L turn red, n green, and x and X gray, and each gets a click
                            // toast explaining its code. Any other character keeps the default
                            // background and gets no click handler.
                            switch (zons[i]){
                                case 'H':
                                    zoneView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ShowMessage("Напряжение на входе зоны выше верхней заданной границы");
                                        }
                                    });
                                    zoneColor.setBackgroundResource(R.drawable.red);
                                    break;
                                case 'L':
                                    zoneView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ShowMessage("Напряжение на входе зоны ниже нижней заданной границы");
                                        }
                                    });
                                    zoneColor.setBackgroundResource(R.drawable.red);
                                    break;
                                case 'n':
                                    zoneView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ShowMessage("Норма - напряжение на входе зоны находится в пределах заданных границ");
                                        }
                                    });
                                    zoneColor.setBackgroundResource(R.drawable.green);
                                    break;
                                case 'x':
                                    zoneView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ShowMessage("Зона не контролируется");
                                        }
                                    });
                                    zoneColor.setBackgroundResource(R.drawable.gray);
                                    break;
                                case 'X':
                                    zoneView.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ShowMessage("Зона заблокирована после 4-х кратного выхода за границы");
                                        }
                                    });
                                    zoneColor.setBackgroundResource(R.drawable.gray);
                                    break;
                            }
                                // 12 и 8 зон делятся пополам на два ряда, 4 зоны — в один ряд
                                if ((zons.length == 12) && i < 6 || (zons.length == 8) && i < 4) {
                                    firstRow.addView(zoneView);
                                } else if (zons.length==4)    firstRow.addView(zoneView);
                                else secondRow.addView(zoneView);
                            }
                            report_main.addView(zones_first);
                    Log.d(TAG,String.valueOf(report_main.getHeight()));

                    // With 4 zones the second row stays empty, so it is not added.
                    if(zons.length!=4) report_main.addView(zones_second);
                    Log.d(TAG,String.valueOf(report_main.getHeight()));

                        }
            }
        }catch (Exception e){e.getMessage();}
    }
/**
 * Shows a short toast using the application context of the context given to the constructor.
 */
public void ShowMessage(String message){
    int duration = Toast.LENGTH_SHORT;
    Toast toast = Toast.makeText(_context.getApplicationContext(), message, duration);
    toast.show();
}
    /**
     * Sets the text, date and time labels without changing visibility or touching report_main.
     */
    private void setData() {
        if (message.getParse_text() != null) {
            textLabel.setText(message.getParse_text());
        } else {
            textLabel.setText(message.getText());
        }
        dateLabel.setText(message.getDate());
        timeLabel.setText(message.getTime());
    }
    /**
     * Replaces the shown message in place. Both branches clear report_main first.
     */
    public void updateLayout(Message m){
        try {
            message = m;
            if (message.getisReport()) {
                report_main.setVisibility(View.VISIBLE);
                textLabel.setVisibility(View.GONE);
                // initReportUI only appends to report_main. Without this clear, the old report
                // lines and zones would stay above the new ones. initReportUI also sets date, time
                // and visibility again.
                report_main.removeAllViews();
                initReportUI();
            } else {
                report_main.setVisibility(View.GONE);
                textLabel.setVisibility(View.VISIBLE);
                report_main.removeAllViews();
                if (message.getParse_text() != null) {
                    textLabel.setText(message.getParse_text());
                } else {
                    textLabel.setText(message.getText());
                }
            }
            // Date and time are refreshed for both plain and report messages.
            dateLabel.setText(message.getDate());
            timeLabel.setText(message.getTime());
        }catch (Exception e){}
    }

    // GETTERS AND SETTERS

    public TextView getTextLabel() {
        return textLabel;
    }

    public TextView getDateLabel() {
        return dateLabel;
    }

    public TextView getTimeLabel() {
        return timeLabel;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * This only stores the message. Call updateLayout(Message) to redraw the row.
     */
    public void setMessage(Message message) {
        this.message = message;
    }
    /**
     * Multiplies by the system display density and truncates toward zero. For example, 10 dp at
     * density 2.75 gives 27.5, which becomes 27 px.
     */
    public static int dpToPx(int dp)
    {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
