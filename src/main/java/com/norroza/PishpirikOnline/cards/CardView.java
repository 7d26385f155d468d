/*
 * An ImageView that draws one playing card and holds its CardModel, an owner code and a full pixel
 * size taken from the display metrics. The constructor chooses face-up or face-down by background
 * drawable, and showCard later swaps in the face. Layout params are created as
 * RelativeLayout.LayoutParams, which the margin getters cast back to. The size methods change only
 * width and height, so margins stay put.
 */
package com.norroza.PishpirikOnline.cards;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norroza.PishpirikOnline.R;
import com.norroza.PishpirikOnline.models.CardModel;
import com.norroza.PishpirikOnline.utils.DisplayMetricsUtils;

public class CardView extends ImageView {

    //#region Member Variables
	private final int cardWidth;
	private final int cardHeight;
    private int cardOwner;

    private CardModel card;
    //#endregion

    //#region Constructors
	public CardView(Context context, CardModel cardData, int owner, boolean showCard) {
		super(context);
		// The full size is kept fixed, so reduceCardSize always halves this size and never a
		// previous half, and setToRealSize restores it exactly.
		cardWidth = DisplayMetricsUtils.getCardWidth(context);
		cardHeight = DisplayMetricsUtils.getCardHeight(context);
		// Compared with CardTable's owner codes, such as PLAYER and TOP_PLAYER, to pick the hand a
		// card animates to.
		this.cardOwner = owner;
		this.card = cardData;

        setUpLayoutParams();

        if(showCard) {
		    this.setBackgroundResource(cardData.getResID());
        } else {
            this.setBackgroundResource(R.drawable.back_blue);
        }
	}
    //#endregion

    //#region --- Public Methods [Utils] ---
	/** Shrinks the card to half of its size. */
	public void reduceCardSize() {
		ViewGroup.LayoutParams params = this.getLayoutParams();
		//Changes the height and width to the specified *pixels*
		params.height = cardHeight / 2;
		params.width = cardWidth / 2;
		this.setLayoutParams(params);
	}

	/** Restores the card to its full size. */
	public void setToRealSize() {
		ViewGroup.LayoutParams params = this.getLayoutParams();
		//Changes the height and width to the specified *pixels*
		params.height = cardHeight;
		params.width = cardWidth;
		this.setLayoutParams(params);
	}

	public void showCard() {
        setBackgroundResource(card.getResID());
	}
    //#endregion

    //#region Properties
    public int getCardWidth() {
		return this.cardWidth;
	}

	public int getCardHeight() {
		return this.cardHeight;
	}

	public int getLeftMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
		return layoutParams.leftMargin;
	}
	
	public int getTopMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
		return layoutParams.topMargin;
	}
	
	public int getCardOwner() {
		return this.cardOwner;
	}

    public void setCardOwner(int cardOwner) {
        this.cardOwner = cardOwner;
    }

	public CardModel getCard() {
		return this.card;
	}
    //#endregion

    //#region --- Private Methods ---
    private void setUpLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        // Both margins start at 5 dp in pixels; getLeftMargin and getTopMargin read them back.
        layoutParams.leftMargin = DisplayMetricsUtils.convertDpToPixels(getContext(), 5.0F);
        layoutParams.topMargin = DisplayMetricsUtils.convertDpToPixels(getContext(), 5.0F);
        setLayoutParams(layoutParams);
    }
    //#endregion
}
