/*
 * Shows a list of ContentListItemType entries in a RecyclerView and reports taps through an
 * observable. setData replaces the contents, and getItemViewType takes each item's own type.
 * onCreateViewHolder inflates one of two layouts for that type and wraps it in a ripple, and
 * onBindViewHolder lets the item fill its holder. setRippleColor must be called before holders are
 * created, because the color is read only when a holder is made.
 */
package sg.vallavio.laylio2.contentFragments.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

import sg.vallavio.laylio2.R;
import sg.vallavio.laylio2.contentFragments.ContentListItemType;
import sg.vallavio.laylio2.contentFragments.ContentListItemViewHolder;

public class FeaturedContentAdapter extends
    RecyclerView.Adapter<ContentListItemViewHolder> {

  /**
   * Used both to inflate layouts and to let each item bind its holder.
   */
  private Context context;
  private List<ContentListItemType> items;
  /**
   * Stays 0 until setRippleColor is called.
   */
  private int rippleColor;

  /**
   * Emits the clicked item; as with any PublishSubject, subscribers see only clicks that happen
   * after they subscribe.
   */
  private PublishSubject<ContentListItemType> itemClickSubject;

  public FeaturedContentAdapter(Context context) {
    this.context = context;
    items = new ArrayList<>();
    itemClickSubject = PublishSubject.create();
  }

  public Observable<ContentListItemType> getItemClickObs() {
    return itemClickSubject;
  }


  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getItemType();
  }


  /**
   * Copies the given items into the adapter's own list, so later changes to the caller's list do
   * not appear until setData is called again; every row is then redrawn.
   */
  public void setData (List<ContentListItemType> itemList){
    items.clear();
    items.addAll(itemList);
    notifyDataSetChanged();
  }

  public void setRippleColor(int rippleColor){
    this.rippleColor = rippleColor;
  }


  @Override
  public void onBindViewHolder(ContentListItemViewHolder holder, int position) {

    final ContentListItemType item = items.get(position);
    item.handleViewHolder(context, holder);

    // Each bind replaces the click listener, so a recycled row always reports the item it
    // currently shows.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        itemClickSubject.onNext(item);
      }
    });
  }

  @Override
  public ContentListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;

    // viewType is the value getItemViewType took from the item at that position; every other value
    // falls to the non-prime layout.
    if(viewType == 6){ //FOR PRIME FEAT CONTENT

      view = LayoutInflater.from(context).inflate(R.layout.prime_featured_content_item_view, parent, false);
      CardView landscapeImageContainer = view.findViewById(R.id.landscape_image_card_view);
      View squareImgLayout = view.findViewById(R.id.square_img_layout);
      CardView portraitImageContainer = view.findViewById(R.id.portrait_image_card_view);

      ImageView landscapeImgView = view.findViewById(R.id.landscape_img);
      ImageView squareImgView = view.findViewById(R.id.square_img);
      ImageView portraitImgView = view.findViewById(R.id.portrait_img);

      // A MATCH_PARENT width is replaced by the parent's current width in pixels, which fixes the
      // size at the moment the holder is created.
      if(landscapeImgView.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT){
        landscapeImgView.getLayoutParams().width = parent.getWidth();
      }
      if(squareImgLayout.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT){
        squareImgLayout.getLayoutParams().width = parent.getWidth();
      }
      if(portraitImgView.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT){
        portraitImgView.getLayoutParams().width = parent.getWidth();
      }

      TextView titleLabel = view.findViewById(R.id.title_lbl);
      TextView descLabel = view.findViewById(R.id.desc_lbl);

      // The inflated view is wrapped in a MaterialRippleLayout, and that wrapper is what gets
      // passed to the holder.
      MaterialRippleLayout.RippleBuilder rippleBuilder = MaterialRippleLayout.on(view);
      rippleBuilder.rippleColor(rippleColor).rippleDuration(200).rippleAlpha(0.26f).rippleOverlay(true);
      MaterialRippleLayout innerRipple = rippleBuilder.create();

      return new PrimeFeaturedContentItemViewHolder(innerRipple, landscapeImageContainer, squareImgLayout,
          portraitImageContainer, landscapeImgView, squareImgView, portraitImgView, titleLabel, descLabel);




    }else{

      view = LayoutInflater.from(context).inflate(R.layout.non_prime_featured_content_item_view, parent, false);

      ImageView imgView = view.findViewById(R.id.non_prime_featured_content_item_img);
      TextView titleLabel = view.findViewById(R.id.non_prime_featured_content_item_title_lbl);
      TextView contentPreviewLabel = view.findViewById(R.id.non_prime_featured_content_item_desc_lbl);

      // Uses the same ripple settings as the prime branch: 200 ms duration, 0.26 alpha, drawn over
      // the content.
      MaterialRippleLayout.RippleBuilder rippleBuilder = MaterialRippleLayout.on(view);
      rippleBuilder.rippleColor(rippleColor).rippleDuration(200).rippleAlpha(0.26f).rippleOverlay(true);
      MaterialRippleLayout innerRipple = rippleBuilder.create();

      return new NonPrimeFeaturedContentItemViewHolder(innerRipple, imgView, titleLabel,
          contentPreviewLabel);





    }
  }




}
