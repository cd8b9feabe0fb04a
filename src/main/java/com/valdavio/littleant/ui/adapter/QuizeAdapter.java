/*
 * Lists quiz entries; each row shows the asker's avatar and name, the description, an ant-coin
 * value and a state label. A row's views are found by id only when it is inflated and are kept in
 * a ViewHolder tag for reuse. Avatars load through the App's BitmapUtils.
 */
package com.valdavio.littleant.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdavio.littleant.App;
import com.valdavio.littleant.modle.Quiz;
import com.valdavio.littleant.student.R;

public class QuizeAdapter extends EXBaseAdapter<Quiz> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ex_quiz_item_layout, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.userHeader = (ImageView) convertView.findViewById(R.id.user_header);
            vh.userName = (TextView) convertView.findViewById(R.id.user_name);
            vh.antCoin = (TextView) convertView.findViewById(R.id.antcoin);
            vh.quizDes = (TextView) convertView.findViewById(R.id.quiz_description);
            vh.quizState = (TextView) convertView.findViewById(R.id.quiz_state);
            convertView.setTag(vh);
        }
        Quiz quiz = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // quiz.getUser() must be non-null; the avatar is loaded into the holder's image view by
        // the shared BitmapUtils.
        App.getInstance(parent.getContext()).getBitmapUtils().display(holder.userHeader, quiz.getUser().getAvatar());
        holder.userName.setText(quiz.getUser().getUserName());
        holder.quizDes.setText(quiz.getDescription());
        holder.antCoin.setText(quiz.getAntCoin());
        // States 0 to 3 map to the pending, in-progress, solved and expired labels. Any other
        // state leaves the label's earlier text in place.
        if (quiz.getState() == 3) {
            holder.quizState.setText("已过期");
        } else if (quiz.getState() == 2) {
            holder.quizState.setText("已解决");
        } else if (quiz.getState() == 1) {
            holder.quizState.setText("正在解决");
        } else if (quiz.getState() == 0) {
            holder.quizState.setText("待解决");
        }
        return convertView;
    }

    /**
     * The fields are set once, when getView inflates the row.
     */
    private class ViewHolder {
        ImageView userHeader;
        TextView userName;
        TextView antCoin;
        TextView quizDes;
        TextView quizState;
    }
}
