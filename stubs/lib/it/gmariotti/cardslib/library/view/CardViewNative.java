package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;

/**
 * Stand-in for Cardslib's CardViewNative (cardslib is not served): shows a card, its header above its content.
 */
public class CardViewNative extends LinearLayout {

    protected Card mCard;

    public CardViewNative(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return mCard;
    }

    /**
     * Only the header and content are stacked in this stub, unlike Cardslib, which also builds the
     * card's frame, thumbnail and expand area.
     */
    public void setCard(Card card) {
        mCard = card;
        removeAllViews();
        if (card.getCardHeader() != null) {
            addView(card.getCardHeader().buildView(this));
        }
        View content = card.buildContent(this);
        if (content != null) {
            addView(content);
        }
    }

    public void replaceCard(Card card) {
        setCard(card);
    }
}
