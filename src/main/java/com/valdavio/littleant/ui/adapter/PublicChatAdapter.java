/*
 * Shows a chat as a list whose row layout getItemViewType picks from the message's attachment:
 * images, links and text each have their own inflated row and holder, while audio and red-envelope
 * messages reuse the text row. getView reuses or builds a row, sets its time label and then fills
 * it by attachment type, sending image and link taps to an OnMessageClickListener. Audio lengths
 * are read in the background and cached by clip address in a map shared across binds, and the list
 * refreshes when each one arrives. The add methods drop messages with no sender, or addressed to a
 * missing user, before the base adapter sees them, and then scroll the list.
 */
package com.valdavio.littleant.ui.adapter;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.LittleAntActivity;
import com.valdavio.littleant.R;
import com.valdavio.littleant.base.BaseActivity;
import com.valdavio.littleant.modle.Message;
import com.valdavio.littleant.modle.MessageAttachMent;
import com.valdavio.littleant.utils.AudioPlayer;
import com.valdavio.littleant.utils.DialogUtil;
import com.valdavio.littleant.utils.ExAsyncTask;
import com.valdavio.littleant.utils.UiUtils;
import com.utils.ExUploadImageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat list with separate row layouts for text, image and link messages; audio and red-envelope
 * messages use the text row.
 */
public class PublicChatAdapter extends EXBaseAdapter<Message> {

    /**
     * Set through setOnMessageClickListener; while it is null, image and link taps do nothing.
     */
    private OnMessageClickListener mOnMessageClickListener;
    /**
     * The list this adapter feeds; the add methods read its positions and scroll it.
     */
    private ListView mListView;
    private boolean mIsTeacher;
    /** Clip address, its length as shown. */
    private final Map<String, String> mAudioSeconds = new HashMap<String, String>();

    public PublicChatAdapter(ListView listView) {
        mListView = listView;
        // True only when the hosting package name equals the fixed teacher package string.
        mIsTeacher = mListView.getContext().getPackageName().equals("com.valdavio.littleant.teacher");
    }

    public List<MessageAttachMent> getAudioAttachMents() {
        // Returns a new list of the type-2 attachments in list order; messages without an
        // attachment are skipped.
        List<MessageAttachMent> ats = new ArrayList<MessageAttachMent>();
        for (Message m : getDatas()) {
            MessageAttachMent at = m.getAttachment();
            if (null != at && at.getType() == 2) {
                ats.add(at);
            }
        }
        return ats;
    }

    /**
     * Because this returns true, addAll always scrolls, and add scrolls when the list shows its
     * last row. A subclass returning false turns that scrolling off.
     */
    protected boolean hasActionMenu() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type decides which layout a new row gets. The ListView hands back only recycled
        // views of the same type, so the tag's holder matches the layout.
        int viewType = getItemViewType(position);

        // Audio (2) and red-envelope (4) messages are shown in the text row.
        if (viewType == 5 || viewType == 2 || viewType == 4) {
            if (convertView == null) {
                convertView = buildFriendwordsView(parent);
            }
        } else if (viewType == 1) {
            if (convertView == null) {
                convertView = buildFriendPictureView(parent);
            }
        } else if (viewType == 3) {
            if (convertView == null) {
                convertView = buildFriendLinkView(parent);
            }
        }
        // Every type getItemViewType returns (1 to 5) has a branch above, so convertView is set by
        // this point.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final Message message = getItem(position);

        MessageAttachMent attachMent = message.getAttachment();


        // createTime must be non-null. For example, a message from 09:15 today shows "09:15",
        // while one from an earlier day shows its full year-month-day date before the time.
        Date createTime = message.getCreateTime();
        long time = createTime.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        Date d1 = new Date(time);
        Date date = new Date();
        String message_time = format.format(d1);
        String time_now = format.format(date);

        // Both dates are formatted as yyyyMMdd in the device's time zone, so "today" means the
        // same calendar day on the device.
        if (message_time.equals(time_now)) {
            SimpleDateFormat f2 = new SimpleDateFormat("HH:mm");

            if (!f2.format(d1).equals(f2.format(date))) {
                SimpleDateFormat f = new SimpleDateFormat("HH:mm");
                Date d = new Date(time);
                holder.timeView.setText(f.format(d));
            }
        } else {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date d = new Date(time);
            holder.timeView.setText(f.format(d));
        }
        // Image and link attachments fill their rows and an audio shows its sender and length; any
        // other message (a red envelope, one with no attachment) shows its text.
        if (attachMent != null && attachMent.getType() == 1) {
            populateImageAttachment(parent.getContext(), holder, message, position);
        } else if (attachMent != null && attachMent.getType() == 4) {
            populateLinkAttachment(parent.getContext(), holder, message, position);
        } else if (attachMent != null && attachMent.getType() == 2) {
            populateAudioAttachment(holder, message);
        } else {
            setTextContent(holder.messageView, message.getContent());
        }


        return convertView;
    }

    private void populateLinkAttachment(Context context, ViewHolder holder, final Message message, final int position) {
        // The listener is replaced on each bind, so a recycled row reports the message and
        // position it shows now, not those of its previous message.
        holder.link_chakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });

        // Link rows load the attachment's cover rather than its address, then show the message
        // text through the same substitution as plain messages.
        ExUploadImageUtils.getInstance(context).display(message.getAttachment().getCover(), holder.imageView);
        setTextContent(holder.messageView, message.getContent());
    }

    /** The sender and the clip's length in seconds (read once per clip, off the main thread); a tap plays it. */
    private void populateAudioAttachment(ViewHolder holder, Message message) {
        // The address is both the cache key and the source that gets played.
        final String address = message.getAttachment().getAddress();
        // An empty entry is stored before the task starts, so rebinding while the length is still
        // being read starts no second task. Until then, the row shows only the sender name and
        // colon.
        if (!mAudioSeconds.containsKey(address)) {
            mAudioSeconds.put(address, "");
            new ExAsyncTask<String>() {
                @Override
                public String doInBackground() {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    String seconds = "";
                    try {
                        retriever.setDataSource(address, new HashMap<String, String>());
                        // The duration is in milliseconds; integer division drops the fraction and
                        // a double quote marks seconds, so 65400 ms becomes 65". If reading fails,
                        // the empty string is stored.
                        seconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000 + "\"";
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return seconds;
                }

                @Override
                public void onPostExecute(String seconds) {
                    // Storing the result and calling notifyDataSetChanged makes visible rows
                    // rebind and read the length from the map.
                    mAudioSeconds.put(address, seconds);
                    notifyDataSetChanged();
                }
            }.execute();
        }
        holder.messageView.setText(message.getFromUser().getName() + ": " + mAudioSeconds.get(address));
        holder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the clip through the shared AudioPlayer, with a null second argument.
                AudioPlayer.getInstance().startPlay(address, null);
            }
        });
    }

    private void populateImageAttachment(Context context, ViewHolder holder, final Message message, final int position) {

        // Like the link row, the listener is replaced on each bind so that the tap reports the
        // current message.
        holder.imageContaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onMessageClick(message, position);
                }
            }
        });

        // Image rows load the attachment's address itself.
        ExUploadImageUtils.getInstance(context).display(message.getAttachment().getAddress(), holder.imageView);
    }

    private View buildFriendLinkView(ViewGroup parent) {
        View convertView;
        // Each builder inflates its own layout, looks up only the views that row uses and stores
        // them in a new holder. Fields it does not set stay null, so a populate method may only
        // touch views its type has.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_chat_item_layout_link, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.messageText);
        holder.link_chakan = (TextView) convertView.findViewById(R.id.link_chakan);
        holder.imageView = (ImageView) convertView.findViewById(R.id.message_image);
        holder.timeView = (TextView) convertView.findViewById(R.id.timeText);

        convertView.setTag(holder);
        return convertView;
    }

    private View buildFriendPictureView(ViewGroup parent) {
        View convertView;
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_chat_item_layout_image, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
        holder.imageContaner = convertView.findViewById(R.id.message_layout);
        holder.timeView = (TextView) convertView.findViewById(R.id.timeText);
        convertView.setTag(holder);
        return convertView;
    }


    private View buildFriendwordsView(ViewGroup parent) {
        View convertView;
        // The text row fills only messageView and timeView, which is all that the audio,
        // red-envelope and plain-text paths use.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.public_chat_item_layout_word, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.messageView = (TextView) convertView.findViewById(R.id.wordText);
        holder.timeView = (TextView) convertView.findViewById(R.id.timeText);
        convertView.setTag(holder);
        return convertView;
    }


    public void setOnMessageClickListener(OnMessageClickListener listener) {
        mOnMessageClickListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        // This must stay above the largest type getItemViewType returns, which is 5.
        return 12;
    }


    @Override
    public int getItemViewType(int position) {
        Message message = getItem(position);
        MessageAttachMent attachMent = message.getAttachment();

        // Attachment type 1 maps to 1 (image), 2 to 2 (audio) and 4 to 3 (link). Any other
        // attachment maps to 4 when red envelopes are present, and 5 otherwise; no attachment maps
        // to 5. An audio message carrying red envelopes still counts as audio, because the
        // attachment type is checked first.
        int i = 1;
        if (null != attachMent) {
            if (attachMent.getType() == 1) {
                return i;
            } else if (attachMent.getType() == 2) {
                i = 2;
            } else if (attachMent.getType() == 4) {
                i = 3;
            } else if (message.getRedEnvelopes() != null) {
                i = 4;
            } else {
                i = 5;
            }
        } else {
            return 5;
        }
        return i;
    }


    //汉王版本下把 蚂蚁君 和 回到小蚂蚁 替换成 汉王 和 回来
    private void setTextContent(TextView textView, String content) {
        // Text is replaced only when isHanWangType is true and both substrings are present;
        // otherwise it is shown as it is.
        if (BaseActivity.isHanWangType(App.getContext())) {
            if (content.contains("蚂蚁君") && content.contains("回到小蚂蚁")) {
                String newContent = content.replace("蚂蚁君", "汉王").replace("回到小蚂蚁", "回来");
                textView.setText(newContent);

            } else {
                textView.setText(content);
            }
        } else {
            textView.setText(content);
        }
    }


    @Override
    public void add(Message data) {
        // A message is dropped when it is null, has no sender, or has toType 1 but no recipient.
        if (data == null || (data.getFromUser() == null || (data.getToType()==1&&data.getToUser()==null))) {
            return;
        }
        // Read before the row is added: the list's own count includes its header view.
        boolean atBottom = mListView.getLastVisiblePosition() == mListView.getCount() - 1;
        super.add(data);
        if (hasActionMenu() && atBottom)
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getBottom());
                }
            });
    }

    @Override
    public void addAll(List<Message> datas) {
        if (datas != null && datas.size() > 0) {
            // The filter changes the caller's list: rejected messages are removed from it before
            // the base addAll sees it.
            List<Message> toBeRemeved = new ArrayList<Message>();
            for (Message data : datas) {
                if (data == null || (data.getFromUser() == null || (data.getToType()==1&&data.getToUser()==null))) {
                    toBeRemeved.add(data);
                }
            }
            datas.removeAll(toBeRemeved);
        }

        super.addAll(datas);

        // Unlike add, this scrolls whether or not the list was at the bottom.
        if (hasActionMenu())
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(mListView.getBottom());
                }
            });
    }

    @Override
    public void addAll(List<Message> messages, boolean first) {
        if (messages != null && messages.size() > 0) {
            List<Message> toBeRemeved = new ArrayList<Message>();
            for (Message data : messages) {
                if (data == null || (data.getFromUser() == null || (data.getToType()==1&&data.getToUser()==null))) {
                    toBeRemeved.add(data);
                }
            }
            messages.removeAll(toBeRemeved);
        }
        // tempCount counts the messages kept after filtering, taken before they are handed on.
        int tempCount = 0;
        if (messages == null) {
            tempCount = 0;
        } else {
            tempCount = messages.size();
        }

        super.addAll(messages, first);
        // With first set and a child laid out, the list jumps to position tempCount + 1, using the
        // first child's height as the top offset. For example, 20 kept messages give position 21.
        if (hasActionMenu() && first && mListView.getChildAt(0) != null) {
            mListView.setSelectionFromTop(tempCount + 1, mListView.getChildAt(0).getHeight());
        }
    }


    /**
     * Shared by all three row layouts; each builder fills only the fields its layout has.
     */
    private static class ViewHolder {

        public ImageView imageView;
        public TextView messageView;
        public TextView timeView;
        public View imageContaner;
        public TextView link_chakan;


    }

    public interface OnMessageClickListener {
        /**
         * Called with the tapped message and the adapter position it had when the row was bound.
         */
        void onMessageClick(final Message message, final int position);
    }


    private void showCopyTextdialog(final Context context, final String text) {
            // The context must be a LittleAntActivity, since it is cast to one. Choosing the
            // dialog's single item copies the text to the clipboard as plain text with no label.
            DialogUtil dialog = new DialogUtil((LittleAntActivity) context);
            dialog.builderItems(new String[]{"复制"}, new DialogUtil.OnDiaLogItemClickListener() {
                @Override
                public void onItemClick(AlertDialog dialog, int position) {
                    ClipboardManager clipboardManager = (ClipboardManager) UiUtils.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将数据剪辑到剪辑板
                    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
                }
            });

            dialog.show();

    }

}
