/*
 * Supplies a list widget with message rows, each showing a name and the message time. Rows are
 * reused: a view is inflated only when no convertView is offered, and its text views are kept in a
 * holder stored as the view's tag. setMessages replaces the list and tells the widget to redraw.
 */
package com.quateza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateza.bean.MessageBean;
import com.quateza.dsmobleps.R;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
    private List<MessageBean> messages;
    private LayoutInflater inflater;
    private Context context;

    @Override
    public int getCount() {
        // A null list, as left by the one-argument constructor, counts as empty.
        return messages == null ? 0 : messages.size();
    }
    public void setMessages(List<MessageBean> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }
    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder;
        // A recycled view already carries its holder as tag, so findViewById runs only once per
        // inflated row.
        if(convertView == null){
            // With a null parent, the root's layout parameters from the row layout are not applied
            // by the list.
            convertView = inflater.inflate(R.layout.item_message, null);
            viewHolder = new MessageViewHolder();
            viewHolder.nameView=(TextView)convertView.findViewById(R.id.tv_name);
            viewHolder.descriptionView=(TextView)convertView.findViewById(R.id.tv_desription);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (MessageViewHolder)convertView.getTag();
        }

        MessageBean message=messages.get(position);
        viewHolder.nameView.setText(message.getName());
        viewHolder.descriptionView.setText(message.getTime());
        return convertView;
    }

    /**
     * Leaves messages null, so the adapter shows nothing until setMessages is called.
     */
    public MessageListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    public MessageListAdapter(List<MessageBean> messages, Context context) {
        this.messages = messages;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    class MessageViewHolder{
        TextView nameView;
        TextView descriptionView;
    }
}
