package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Cardslib's Card (cardslib is not served): a card model that builds its content view.
 */
public class Card {

    protected Context mContext;

    public Card(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    // The card's content under its header
    public View buildContent(ViewGroup parent) {
        return null;
    }

    public CardHeader getCardHeader() {
        return null;
    }
}
