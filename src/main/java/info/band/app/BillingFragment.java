/*
 * Shows the user's point balance and a fixed list of five purchasable products, and runs in-app
 * billing for them with verification on the server. Creating the view calls loadPoints, which asks
 * the server for the user's data; on success it fills the list through loadProducts. loadProducts
 * starts the billing helper setup, which queries the inventory and retries verification for
 * purchases carrying this user's ID. Tapping a row's buy button launches the purchase flow, and
 * its listener calls verifyPurchase, which reports the purchase to the server, consumes it on
 * success, updates the balance and tracks revenue with Adjust. The list, product IDs, inventory
 * and last purchase details are fields shared by these asynchronous callbacks, and most of those
 * callbacks return early when getActivity() is null.
 */
package info.band.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.g;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billing.iab.util.BillingHelper;
import com.android.billing.iab.util.BillingResult;
import com.android.billing.iab.util.Inventory;
import com.android.billing.iab.util.Purchase;
import com.android.billing.iab.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingFragment extends g {
    public static final String TAG = "BillingFragment";

    /**
     * Obtained from the application object in onCreateView; both server requests in this class,
     * for points and for purchase verification, go through it.
     */
    public ApiService apiService;

    @BindView(R.id.pointText)
    TextView pointText;
    @BindView(R.id.itemList)
    ListView itemList;

    private Unbinder unbinder;
    private Context context;

    /**
     * Backing list for ListAdapter; the adapter's getCount and click handlers read this same list,
     * so it is refilled in place rather than replaced.
     */
    private List<ProductItem> items = new ArrayList<>();
    private ListAdapter adapter;

    private BillingHelper billingHelper;

    /**
     * IDs passed to the inventory query; created in onCreateView before loadPoints runs, and
     * appended to by loadProducts in the same order as items.
     */
    private List<String> productIds;
    /**
     * Read from the "UID" preference; passed with each purchase launch and compared with a
     * purchase's developer payload in isUserPurchase.
     */
    private String userId;
    /**
     * Last purchase handed to verifyPurchase; its success callback consumes the purchase held here
     * when the response arrives.
     */
    private Purchase purchase;
    /**
     * Details of the product being bought or retried; set by the row click handler and by the
     * inventory loop, and read in verifyPurchase for the revenue amount, currency and event token.
     */
    private SkuDetails skuDetails;
    /**
     * Inventory from the last successful query; it stays null until the inventory query has
     * succeeded, and the buy button reads SkuDetails from it.
     */
    private Inventory inventory;

    /**
     * Rebuilds the item list from five fixed product IDs, mirrors them into productIds, refreshes
     * the list view and then starts billing setup. It needs adapter and productIds to exist, and
     * onCreateView creates both before calling loadPoints, the only caller.
     */
    private void loadProducts() {
        items.clear();

        ProductItem item1 = new ProductItem();
        item1.productId = "band1500";
        items.add(item1);
        productIds.add(item1.productId);
        Logger.debugWithTag("item.productId", item1.productId);

        ProductItem item2 = new ProductItem();
        item2.productId = "band3500";
        items.add(item2);
        productIds.add(item2.productId);
        Logger.debugWithTag("item.productId", item2.productId);

        ProductItem item3 = new ProductItem();
        item3.productId = "band7500";
        items.add(item3);
        productIds.add(item3.productId);
        Logger.debugWithTag("item.productId", item3.productId);

        ProductItem item4 = new ProductItem();
        item4.productId = "band10000";
        items.add(item4);
        productIds.add(item4.productId);
        Logger.debugWithTag("item.productId", item4.productId);

        ProductItem item5 = new ProductItem();
        item5.productId = "band25000";
        items.add(item5);
        productIds.add(item5.productId);
        Logger.debugWithTag("item.productId", item5.productId + "size: " +  String.valueOf(items.size()));

        // Must follow the additions so the list view redraws with all five rows, since the adapter
        // reads items directly.
        adapter.notifyDataSetChanged();

        // Billing setup starts only after the products are known, because the inventory query it
        // triggers uses productIds.
        startSetup();
    }

    /**
     * Starts the billing helper connection; on success it queries the inventory for productIds and
     * hands the result to inventoryListener. On a failed setup it hides the loading indicator and
     * shows the generic error dialog, so the indicator shown by loadPoints is not left on.
     */
    private void startSetup() {
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Logger.debugWithTag("IAB", "Setup done");

                // The callback can arrive after the fragment has left its activity; without an
                // activity there is nothing to update.
                if (getActivity() == null) return;

                if (!result.isSuccess()) {
                    Logger.debugWithTag("IAB", "Setup failed");
                    ((MainActivity) getActivity()).hideLoading();
                    AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                // The field is read when the callback runs, not captured when setup started, so it
                // is checked again here.
                if (billingHelper == null) {
                    ((MainActivity) getActivity()).hideLoading();
                    AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                    return;
                }

                // Queries with the same productIds list that loadProducts filled; the results go
                // to inventoryListener.
                billingHelper.queryInventoryAsync(true, productIds, inventoryListener);
            }
        });
    }

    /**
     * Stores the queried inventory for later buy clicks and retries server verification for each
     * product ID whose purchase carries this user's payload. On success this is where the loading
     * indicator started in loadPoints is hidden; failures hide it and show the generic error
     * dialog.
     */
    BillingHelper.QueryInventoryFinishedListener inventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Logger.debugWithTag("IAB", "Query inventory finished");

            if (getActivity() == null) return;

            if (billingHelper == null) {
                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                return;
            }

            if (result.isFailure()) {
                Logger.debugWithTag("IAB", "Failed to query inventory");
                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                return;
            }

            // Saved before the loop so the row click handlers can read SkuDetails from it.
            BillingFragment.this.inventory = inventory;

            // Walks productIds in order; for example, if only band3500 has a matching purchase,
            // skuDetails is set to band3500's details and verifyPurchase runs once.
            for (int i = 0; i < productIds.size(); i++)
            {
                SkuDetails skuDetails = inventory.getSkuDetails(productIds.get(i));

                Purchase purchase = inventory.getPurchase(productIds.get(i));

                // Retry verification of a purchase that belongs to this user
                if (purchase != null && isUserPurchase(purchase)) {
                    Logger.debugWithTag("IAB", "Retry Start");

                    // verifyPurchase reads the shared skuDetails field when its response arrives,
                    // so the field is set before the call.
                    BillingFragment.this.skuDetails = skuDetails;
                    verifyPurchase(purchase);
                }
            }

            // MESSAGE : Query Inventory Finished
            ((MainActivity) getActivity()).hideLoading();
        }
    };

    /**
     * True only when the purchase's developer payload equals userId exactly; purchases with any
     * other payload are skipped by the retry loop.
     */
    private boolean isUserPurchase(Purchase purchase) {
        return purchase.getDeveloperPayload().equals(userId);
    }

    /**
     * Shows the loading indicator and requests the login user's data with the stored one-time key.
     * On a SUCCESS response it displays the points and calls loadProducts, leaving the indicator
     * on for the billing steps; any other outcome hides it and shows an error dialog.
     */
    private void loadPoints() {
        if (getActivity() == null) return;

        ((MainActivity) getActivity()).showLoading();

        apiService.getLoginUserData(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"), 1).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Returns without touching views when t() returns true or there is no activity,
                // since the response can arrive after the fragment has left its activity.
                if (t() || getActivity() == null) return;

                if (response.isSuccessful()) {
                    // The body is split into fields whose first entry is a status word; for FAILED
                    // followed by a message the server's message is shown, while a lone FAILED
                    // falls through to the generic error.
                    ArrayList<String> result = AppUtils.splitResponse(response.body());

                    if (result.size() != 0) {
                        if (result.get(0).equals("FAILED")
                                && result.size() > 1) {
                            ((MainActivity) getActivity()).hideLoading();
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, result.get(1), R.string.dialogOk);

                            return;
                        } else if (result.get(0).equals("SUCCESS")) {
                            // The point count is taken from index 17 of the split fields, so a
                            // SUCCESS response needs at least eighteen fields here.
                            pointText.setText(getString(R.string.textPointValue,
                                    Integer.valueOf(result.get(17))));

                            loadProducts();

                            return;
                        }
                    }
                }

                ((MainActivity) getActivity()).hideLoading();
                // Reached for HTTP errors, an empty split result, a lone FAILED and any
                // unrecognised status word.
                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failure; after the same guard as onResponse it hides the
                // indicator and shows the generic error.
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());

                if (t() || getActivity() == null) return;

                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }
        });
    }

    /**
     * Starts the purchase flow for one product, passing 48809, purchaseListener and userId;
     * onActivityResult forwards activity results to the helper. An IllegalStateException from the
     * helper is caught and only printed, so the tap then has no visible effect.
     */
    private void launchPurchase(String productId) {
        Logger.debugWithTag("productId", productId);

        try {
            billingHelper.launchPurchaseFlow(getActivity(), productId, 48809, purchaseListener, userId);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * On failure it shows the generic error dialog unless the response code is -1005, in which
     * case it returns silently. On success it shows the loading indicator and verifies the
     * purchase with the server, whose callback hides the indicator again.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            Logger.debugWithTag(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {

                Logger.debugWithTag("IAB", "User Cancelled");

                if (result.getResponse() != -1005) {
                    AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
                }

                return;
            }

            if (getActivity() != null) {
                ((MainActivity) getActivity()).showLoading();
            }

            verifyPurchase(purchase);
        }
    };

    /**
     * Sends the purchase's product (the plan), order id and token to the server. It is called for new purchases
     * and for retries from the inventory query.
     */
    private void verifyPurchase(final Purchase purchase) {
        // Stored so the success callback can consume it; that callback reads this field, not the
        // parameter.
        this.purchase = purchase;

        apiService.androidInAppBilling(AppUtils.getPreference(context, "PREFS", "ONETIME_KEY"),
                purchase.getSku(),
                purchase.getOrderId(),
                purchase.getToken()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Same guard as in loadPoints: nothing is updated when t() returns true or there
                // is no activity.
                if (t() || getActivity() == null) return;

                ((MainActivity) getActivity()).hideLoading();

                if (response.isSuccessful()) {
                    // On SUCCESS, index 1 is compared with "0" and inserted into the success
                    // message, and index 2 is the new point count.
                    ArrayList<String> result = AppUtils.splitResponse(response.body());

                    if (result.size() != 0) {
                        if (result.get(0).equals("FAILED")
                                && result.size() > 1) {
                            AppUtils.showAlertDialog(getActivity(), R.string.dialogError, result.get(1), R.string.dialogOk);

                            return;
                        } else if (result.get(0).equals("SUCCESS")) {
                            // MESSAGE : Purchase successful.
                            // MESSAGE : Consume a successful purchase.
                            billingHelper.consumeAsync(BillingFragment.this.purchase, consumeListener);

                            // The balance is updated from index 2 before the tracking step, so it
                            // is shown even when index 1 is "0".
                            pointText.setText(getString(R.string.textPointValue,
                                    Integer.valueOf(result.get(2))));

                            // When index 1 is "0", no revenue is tracked and no success dialog is
                            // shown, but the consumption and balance update above still happen.
                            if (!result.get(1).equals("0")) {
                                // Long division by one million truncates: 4,990,000 micros gives
                                // 4, and 15,000,000 gives 15.
                                Long skuAmount = skuDetails.getPriceAmountMicros() / 1000000;

                                Logger.debugWithTag("Tracking Amount", String.valueOf(skuAmount));

                                // Adjust event token for the purchased product
                                String skuKey = "";

                                // Each of the five product IDs maps to its own event token; any
                                // other ID leaves skuKey empty, and the check below then skips
                                // tracking.
                                switch (skuDetails.getSku())
                                {
                                    case "band1500":
                                        skuKey = "3zdtwj";

                                        break;

                                    case "band3500":
                                        skuKey = "6q9tky";

                                        break;

                                    case "band7500":
                                        skuKey = "pq4a12";

                                        break;

                                    case "band10000":
                                        skuKey = "asmahm";

                                        break;

                                    case "band25000":
                                        skuKey = "of1au0";

                                        break;
                                }

                                if (!TextUtils.isEmpty(skuKey)) {
                                    AdjustEvent adjustEvent = new AdjustEvent(skuKey);
                                    // The truncated whole amount is sent together with the
                                    // product's currency code.
                                    adjustEvent.setRevenue(skuAmount, skuDetails.getPriceCurrencyCode());
                                    Adjust.trackEvent(adjustEvent);
                                }

                                // Passes 0 where the error dialogs pass R.string.dialogError, and
                                // inserts index 1 into the success message.
                                AppUtils.showAlertDialog(getActivity(), 0, getString(R.string.dialogMessage34, result.get(1)), R.string.dialogOk);
                            }

                            return;
                        }
                    }
                }

                // Reached for HTTP errors, an empty split result, a lone FAILED or any other
                // status; the purchase is then not consumed.
                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network or conversion failure; after the usual guard it hides the indicator and
                // shows the generic error, and the purchase is not consumed.
                Logger.debugWithTag("onFailure", " Throwable " + t.toString());

                if (t() || getActivity() == null) return;

                ((MainActivity) getActivity()).hideLoading();
                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            }});
    }

    /**
     * Only logs the consumption outcome; no UI changes and a failed consumption is not retried
     * here.
     */
    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            if (!result.isSuccess()) {
                Logger.debugWithTag("IAB Error while consuming", result.toString());
            }

            Logger.debugWithTag(TAG, "End consumption flow.");
        }
    };

    /**
     * Inflates and binds the layout, then sets up the service, context, adapter, user ID, product
     * ID list and billing helper before calling loadPoints, which depends on all of them. Without
     * an activity it returns the bound view with none of that set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.debugWithTag(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.billing_fragment, container, false);
        // Binding must come before setAdapter, because itemList is assigned by the binding.
        unbinder = ButterKnife.bind(this, view);

        if (getActivity() == null) return view;

        // MESSAGE : Get ApiService
        apiService = ((AppController) getActivity().getApplication()).getAppService();
        // The application context is kept for preference reads in the request methods.
        context = getActivity().getApplicationContext();

        // MESSAGE : Connect Adapter
        adapter = new ListAdapter(getActivity(), R.layout.billing_item, items);
        itemList.setAdapter(adapter);

        // MESSAGE : Get User Id
        userId = AppUtils.getPreference(context, "PREFS", "UID");
        // Created here, before loadPoints, because loadProducts appends to it.
        productIds = new ArrayList<>();
        // MESSAGE : Create Billing Helper
        billingHelper = new BillingHelper(getActivity(), ServerConfig.getPublicKey());

        // Starts the chain of points, products, billing setup and inventory query.
        loadPoints();

        return view;
    }

    /**
     * Hands every activity result to the billing helper, including the one for the purchase flow
     * started in launchPurchase; it is skipped when the helper was never created.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper != null) billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Wired to the back button by BillingFragment_ViewBinding; pops the back stack from q() only
     * when q() returns non-null.
     */
    @OnClick
    public void clickBtnBack() {
        if (q() == null) return;

        q().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears pointText, itemList and the back button's listener; calling unbind a second time
        // throws IllegalStateException.
        unbinder.unbind();
    }

    /**
     * Array adapter over the fragment's items list; getCount reads that list directly, and each
     * row keeps its ViewHolder in the view tag for reuse.
     */
    public class ListAdapter extends ArrayAdapter<ProductItem> {
        public ListAdapter(Context context, int resource, List<ProductItem> items) {
            super(context, resource, items);
        }

        public int getCount() {
            return items.size();
        }

        public long getItemId(int position) {
            // Positions double as IDs, so an ID stays tied to a product only while the list order
            // is unchanged.
            return position;
        }

        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            ProductItem item;

            // A recycled row already carries its ViewHolder in its tag; only a new row is inflated
            // and bound.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                // MESSAGE : Inflate View
                view = getLayoutInflater().inflate(R.layout.billing_item, parent, false);

                // MESSAGE : Bind Objects
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }

            item = getItem(position);

            if (item != null) {
                int type;

                // Maps the product ID to a type, then the type to the button image; for example,
                // band7500 gives type 2 and the band7500 drawable. An unknown ID gives -1, which
                // matches no case, so the image is left as it was.
                switch (item.productId)
                {
                    case "band1500":
                        type = 0;
                        break;

                    case "band3500":
                        type = 1;
                        break;

                    case "band7500":
                        type = 2;
                        break;

                    case "band10000":
                        type = 3;
                        break;

                    case "band25000":
                        type = 4;
                        break;

                    default:
                        type = -1;
                        break;
                }

                switch (type)
                {
                    case 0:
                        viewHolder.btnBuy.setImageResource(R.drawable.band1500);

                        break;

                    case 1:
                        viewHolder.btnBuy.setImageResource(R.drawable.band3500);

                        break;

                    case 2:
                        viewHolder.btnBuy.setImageResource(R.drawable.band7500);

                        break;

                    case 3:
                        viewHolder.btnBuy.setImageResource(R.drawable.band10000);

                        break;

                    case 4:
                        viewHolder.btnBuy.setImageResource(R.drawable.band25000);

                        break;
                }

                // A new listener is set on every getView call, so a recycled button always acts
                // for its current position.
                viewHolder.btnBuy.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Reads items when the click happens; inventory must already be set by a
                        // successful query, and the SkuDetails saved here feeds verifyPurchase's
                        // revenue tracking.
                        ProductItem item = items.get(position);

                        skuDetails = inventory.getSkuDetails(item.productId);

                        launchPurchase(item.productId);
                    }
                });
            }

            return view;
        }

        /**
         * Holds the row's buy button, which ButterKnife.bind fills through the ViewHolder binding
         * class.
         */
        public class ViewHolder {
            @BindView(R.id.btnBuy)
            ImageView btnBuy;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Holds only a product ID, which both the row rendering and the click handler read.
     */
    private class ProductItem {
        private String productId;
    }
}
