/*
 * Holds the four views of the Map tab's trail card, built by bind from the card's root view.
 */
package cards;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.velvefen.hikely.R;

/** The Map tab's trail card: the card (its tag holds the shown trail), its body and close button. */
public final class ViewBindingCards {
    public final MaterialCardView card;
    public final View cardView;
    public final ImageView closeLocationCardBtn;
    public final TextView title;

    public ViewBindingCards(MaterialCardView card, View cardView, ImageView closeLocationCardBtn, TextView title) {
        this.card = card;
        this.cardView = cardView;
        this.closeLocationCardBtn = closeLocationCardBtn;
        this.title = title;
    }

    /**
     * The root itself is cast to MaterialCardView, so any other view type throws
     * ClassCastException; the body, close button and title are found by id below it, and are null
     * when the layout lacks them.
     */
    public static ViewBindingCards bind(View root) {
        return new ViewBindingCards((MaterialCardView) root, root.findViewById(R.id.card_body),
                root.findViewById(R.id.close_location_card_btn), root.findViewById(R.id.card_title));
    }
}
