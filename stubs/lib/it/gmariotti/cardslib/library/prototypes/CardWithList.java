package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

/**
 * Stand-in for Cardslib's CardWithList (cardslib is not served): a card with a header and one row per list object,
 * each row inflated from getChildLayoutId() and bound by setupChildView; a tap on a row goes to its click listener.
 */
public abstract class CardWithList extends Card {

    public interface ListObject {
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject object);
    }

    public static class DefaultListObject implements ListObject {
        protected Card mParentCard;
        protected OnItemClickListener mOnItemClickListener;

        public DefaultListObject(Card parentCard) {
            mParentCard = parentCard;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            mOnItemClickListener = listener;
        }
    }

    protected CardHeader mCardHeader;
    protected List<ListObject> mChildren;

    public CardWithList(Context context) {
        super(context);
    }

    public abstract int getChildLayoutId();

    public abstract CardHeader initCardHeader();

    public abstract void initCard();

    public abstract List<ListObject> initChildren();

    public abstract View setupChildView(int position, ListObject object, View view, ViewGroup parent);

    public void init() {
        mCardHeader = initCardHeader();
        initCard();
        mChildren = initChildren();
    }

    @Override
    public CardHeader getCardHeader() {
        return mCardHeader;
    }

    @Override
    public View buildContent(ViewGroup parent) {
        final LinearListView list = new LinearListView(getContext());
        for (int i = 0; i < mChildren.size(); i++) {
            final int position = i;
            final ListObject object = mChildren.get(i);
            final View row = setupChildView(i, object, LayoutInflater.from(getContext()).inflate(getChildLayoutId(), list, false), list);
            if (object instanceof DefaultListObject && ((DefaultListObject) object).mOnItemClickListener != null) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((DefaultListObject) object).mOnItemClickListener.onItemClick(list, row, position, object);
                    }
                });
            }
            list.addView(row);
        }
        return list;
    }
}
