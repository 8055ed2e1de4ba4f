/*
 * Shows one row per property and one column per card in a wearable grid pager, and sends the
 * user's card actions to the phone as data items. InitAdapter creates the PropertyAdapter,
 * attaches it and records the show mode, which decides the column count and which action cards
 * appear. The adapter's list is filled from outside through addProperty, and the favourite and
 * delete cards remove their row from it in place and refresh the grid. The pager keeps its own
 * WearWrapper, connected when built and disconnected when it leaves the window, for sending those
 * requests.
 */
package com.lorsavik.detectorinmuebles;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.CardFragment;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;
import android.view.Gravity;

import com.lorsavik.detectorinmuebles.helpers.WearWrapper;
import com.google.android.gms.wearable.PutDataMapRequest;

import java.util.ArrayList;

public class PropertyGridViewPager extends GridViewPager {
    private PropertyAdapter mPropertyAdapter;
    private Context mContext;
    private int mShowMode;
    private WearWrapper mWearWrapper;

    public PropertyGridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        // This client is separate from the activity's; the action cards send their requests
        // through it.
        mWearWrapper = new WearWrapper(context);
        mWearWrapper.connect();
    }

    public PropertyGridViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        mWearWrapper = new WearWrapper(context);
        mWearWrapper.connect();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The client connected in the constructor is released with the pager.
        mWearWrapper.disconnect();
    }

    public PropertyAdapter InitAdapter(FragmentManager fragmentManager, int show_mode) {
        mPropertyAdapter = new PropertyAdapter(fragmentManager);
        super.setAdapter(mPropertyAdapter);

        // getColumnCount gives 1 for an empty list whatever the mode, so the mode only matters
        // once properties are added after this call.
        mShowMode = show_mode;

        return mPropertyAdapter;
    }

    public class PropertyAdapter extends FragmentGridPagerAdapter {

        /**
         * Column indices of the cards in alerts and notification modes; favourites mode has five
         * columns and shows DELETE_CARD at index 4.
         */
        static final int PHOTO_CARD = 0;
        static final int DESCRIPTION_CARD = 1;
        static final int FEATURE_CARD = 2;
        static final int OPEN_URL_CARD = 3;
        static final int MARK_FAVOURITE_CARD = 4;
        static final int DELETE_CARD = 5;

        /**
         * Row i of the grid shows properties.get(i); the activity fills the list and the action
         * cards remove from it.
         */
        final ArrayList<PropertyWear> properties = new ArrayList<PropertyWear>();

        private static final String WEAR_MARK_AS_FAVOURITE = "/wear/mark_favourite";
        private static final String WEAR_DELETE_PROPERTY = "/wear/delete_property";
        private static final String WEAR_OPEN_URL = "/wear/open_url";

        /**
         * The model of every row's card: getFragment hands out a copy with the row's url, so the
         * url sent is that of the card tapped.
         */
        private ActionFragment mOpenUrlCard = ActionFragment.create(R.drawable.open_on_phone, R.string.open_phone, new ActionFragment.Listener() {
            @Override
            public void onActionPerformed(ActionFragment card) {
                // The time value makes each request differ from the previous one on the same path,
                // so repeating an action for the same url still counts as a data change and is
                // delivered.
                PutDataMapRequest dataMapReq = PutDataMapRequest.create(WEAR_OPEN_URL);
                dataMapReq.getDataMap().putString("url", card.getUrl());
                dataMapReq.getDataMap().putLong("time", System.currentTimeMillis());

                mWearWrapper.sendDataItem(dataMapReq.asPutDataRequest());

                ShowSuccessAnimation(ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
            }
        });

        private ActionFragment mMarkFavouriteCard = ActionFragment.create(R.drawable.abc_btn_rating_star_on_mtrl_alpha, R.string.mark_favourite, new ActionFragment.Listener() {
            @Override
            public void onActionPerformed(ActionFragment card) {
                int row = card.getRow();

                // The row is the one getFragment stored in the card tapped.
                PropertyWear inmueble = properties.get(row);

                PutDataMapRequest dataMapReq = PutDataMapRequest.create(WEAR_MARK_AS_FAVOURITE);
                dataMapReq.getDataMap().putString("code", inmueble.getCode());
                dataMapReq.getDataMap().putLong("time", System.currentTimeMillis());
                mWearWrapper.sendDataItem(dataMapReq.asPutDataRequest());

                ShowSuccessAnimation(ConfirmationActivity.SUCCESS_ANIMATION);

                // After removal the next property takes this row index, and setCurrentItem shows
                // it from its first card; for example, with three rows, marking row 1 leaves the
                // former row 2 at row 1.
                PropertyAdapter.this.properties.remove(row);
                PropertyAdapter.this.notifyDataSetChanged();
                setCurrentItem(row,0);
            }
        });

        private ActionFragment mDeleteCard = ActionFragment.create(R.drawable.abc_ic_clear_mtrl_alpha, R.string.delete, new ActionFragment.Listener() {
            @Override
            public void onActionPerformed(ActionFragment card) {
                // The row is the one getFragment stored in the card tapped.
                int row = card.getRow();

                ShowSuccessAnimation(ConfirmationActivity.SUCCESS_ANIMATION);

                PropertyWear inmueble = properties.get(row);

                // Only the property's code goes to the phone; the local list entry is dropped just
                // after.
                deletePropertyFromWear(inmueble.getCode());

                PropertyAdapter.this.properties.remove(row);
                PropertyAdapter.this.notifyDataSetChanged();

                // If user has deleted all properties, return to main activity
                if(mPropertyAdapter.isPropertiesListEmpty()){
                    Intent i = new Intent(mContext, MainActivity.class);
                    mContext.startActivity(i);
                }
                else {
                    setCurrentItem(row,0);
                }
            }
        });

        /**
         * Sends the code on /wear/delete_property, with the time added for the same reason as in
         * the open-url card.
         */
        private void deletePropertyFromWear(String code){
            PutDataMapRequest dataMapReq = PutDataMapRequest.create(WEAR_DELETE_PROPERTY);
            dataMapReq.getDataMap().putString("code", code);
            dataMapReq.getDataMap().putLong("time", System.currentTimeMillis());
            mWearWrapper.sendDataItem(dataMapReq.asPutDataRequest());
        }

        public PropertyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Starts the wearable confirmation screen with the given animation and the shared success
         * message.
         */
        private void ShowSuccessAnimation(int animation_type){
            Intent intent = new Intent(mContext, ConfirmationActivity.class);
            intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, animation_type);
            intent.putExtra(ConfirmationActivity.EXTRA_MESSAGE,mContext.getString(R.string.action_success));
            mContext.startActivity(intent);
        }

        @Override public Fragment getFragment(int row, int col) {

            Fragment fragment;

            // With no properties the grid still has one row and one column, filled by this blank
            // page.
            if(properties.isEmpty()){
                //Special case to prevent undesired behaviour when list is empty
                fragment = new Fragment();
            }
            else {

                // In favourites mode the fifth column holds the delete card, as marking a
                // favourite does not apply there: col 4 becomes 5.
                if ((mShowMode == PropertiesActivity.SHOW_FAVOURITES) && (col == MARK_FAVOURITE_CARD))
                    col = DELETE_CARD;

                PropertyWear inmueble = properties.get(row);

                switch (col) {
                    // The photo card is a blank fragment over the page background that
                    // getBackgroundForPage supplies.
                    case PHOTO_CARD:
                        fragment = new Fragment();
                        break;
                    case DESCRIPTION_CARD:
                        String descripcion = mContext.getResources().getString(R.string.description);
                        // Expansion lets a long text grow the card to up to twice the screen
                        // height.
                        fragment = CardFragment.create(descripcion, inmueble.getSummary());
                        ((CardFragment) fragment).setCardGravity(Gravity.BOTTOM);
                        ((CardFragment) fragment).setExpansionEnabled(true);
                        ((CardFragment) fragment).setExpansionFactor(2.0f);
                        break;
                    case FEATURE_CARD:
                        String caracteristicas = mContext.getResources().getString(R.string.features);
                        fragment = CardFragment.create(caracteristicas, inmueble.getFeatures());
                        ((CardFragment) fragment).setCardGravity(Gravity.BOTTOM);
                        ((CardFragment) fragment).setExpansionEnabled(true);
                        ((CardFragment) fragment).setExpansionFactor(2.0f);
                        break;
                    case OPEN_URL_CARD:
                        // Each page gets its own card, as the pager builds the next rows' pages
                        // ahead of the one shown.
                        fragment = mOpenUrlCard.copy();
                        ((ActionFragment) fragment).setUrl(inmueble.getUrl());
                        break;
                    // Action cards that change the list get the row, which their listener reads
                    // back through getRow.
                    case MARK_FAVOURITE_CARD:
                        fragment = mMarkFavouriteCard.copy();
                        ((ActionFragment) fragment).setRow(row);
                        break;
                    case DELETE_CARD:
                        fragment = mDeleteCard.copy();
                        ((ActionFragment) fragment).setRow(row);
                        break;
                    default:
                        fragment = new Fragment();
                        break;
                }
            }

            return fragment;
        }

        @Override
        public Drawable getBackgroundForPage(int row, int column) {
            Drawable image;

            // Any row index equal to the list size gets the base background, and so does the
            // single placeholder page of an empty list.
            if(properties.size() > 0 && row != properties.size()) {
                image = new BitmapDrawable(properties.get(row).getPhoto());
            }
            else {
                image = mContext.getResources().getDrawable(R.drawable.base_background);
            }

            return image;
        }

        @Override public int getRowCount() {
            // An empty list still reports one row, so the grid has a page to show while loading.
            return properties.isEmpty() ? 1 : properties.size();
        }

        @Override public int getColumnCount(int row) {
            // Six columns in alerts and notification modes, five in favourites mode, where the
            // mark-favourite card is left out.
            return properties.isEmpty() ? 1 : (mShowMode == PropertiesActivity.SHOW_ALERTS || mShowMode == PropertiesActivity.SHOW_NOTIFICATION) ? 6 : 5;
        }

        /**
         * Adds without refreshing; the caller calls notifyDataSetChanged once after adding, as
         * onPostExecute does.
         */
        public void addProperty(PropertyWear _property){
            properties.add(_property);
        }

        public void emptyPropertiesList(){
            properties.clear();
        }

        public boolean isPropertiesListEmpty(){
            return  properties.isEmpty();
        }
    }
}
