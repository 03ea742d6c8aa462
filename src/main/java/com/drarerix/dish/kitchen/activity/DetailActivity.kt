/*
 * Shows one recipe's details and lets the user favourite it or add its ingredients to a shopping
 * list. initUI reads the recipe id from the intent extras. If the local database already holds
 * that id, the stored Detail goes straight into initData. Otherwise an API request is made, and
 * the startRequest, getResponse and getError overrides drive a loading overlay, JSON parsing into
 * a new Detail, or an error panel. Ingredients travel between the JSON reply, the database and the
 * shopping list as one "__"-joined string that initData splits back into rows. A banner ad counts
 * its clicks in Prefs and is removed after three clicks inside Define.TIME_OPEN_AD.
 */
package com.drarerix.dish.kitchen.activity

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.drarerix.dish.kitchen.BaseActivity
import com.drarerix.dish.kitchen.MyAppication
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.adapter.IngredientAdapter
import com.drarerix.dish.kitchen.adapter.InstructionAdapter
import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.common.Prefs
import com.drarerix.dish.kitchen.common.Utils
import com.drarerix.dish.kitchen.custom.CustomAdapterListener
import com.drarerix.dish.kitchen.custom.MFDialogFragment
import com.drarerix.dish.kitchen.custom.SampleEventsBus
import com.drarerix.dish.kitchen.model.Detail
import com.drarerix.dish.kitchen.model.Ingredient
import com.drarerix.dish.kitchen.model.ShoppingList
import com.drarerix.dish.kitchen.network.ApiClient

import java.lang.reflect.Type
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_detail.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * The public vars hold the fields parsed from the network reply; getResponse fills them first and
 * then copies them into recipe.
 */
class DetailActivity : BaseActivity() {
    /**
     * Read from the intent extras in initUI. Later code dereferences it with !!, so the screen
     * needs this extra to be present.
     */
    var recipeID: String? = null
    /**
     * The Detail on screen, either loaded from the database or built in getResponse. While it is
     * null, clickSaveButton's add branch does nothing and addToShoppingList throws.
     */
    var recipe: Detail? = null

    var id: String? = null
    var name: String? = ""
    var image: String? = ""
    var description: String? = ""
    var prepTime: String? = ""
    var cookTime: String? = ""
    var totalTime: String? = ""
    var recipeYield: String? = ""
    var recipeInstructions: String? = ""
    var nutrition: String? = ""
    var rate: Int = 0
    var count_exit_comment: Int = 0
    /**
     * Starts as "" so the += in getResponse builds the "__"-joined ingredient string from an empty
     * base.
     */
    var lsIngredientString: String? = ""
    /**
     * The same list instance is handed to IngredientAdapter. initData adds to it in place and
     * notifies the adapter, so replacing the reference would leave the adapter showing the old
     * list.
     */
    var lsIngredients: ArrayList<Ingredient> = ArrayList()
    /**
     * Shared by reference with InstructionAdapter in the same way as lsIngredients.
     */
    var lsInstruction: ArrayList<String> = ArrayList()
    /**
     * The JVM getter is renamed because a Kotlin property named title would emit getTitle(), which
     * clashes with Activity.getTitle(). It holds the recipe name, which may contain HTML, shown in
     * tvRecipeName.
     */
    @get:JvmName("getTitle_2")
    var title: String? = ""

    /**
     * When true, both the system back action and imvBack return RESULT_OK to the caller before
     * finishing.
     */
    var fromFav = false
    /**
     * Created lazily by initGoogleAds; onPause, onResume and onDestroy forward the lifecycle to it
     * when it exists.
     */
    var adsView: AdView? = null
    override fun onBackPressed() {
        if (fromFav) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            super.onBackPressed()
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initUI, because the synthetic view references look up
        // views in it.
        setContentView(R.layout.activity_detail)
        initUI()
        initAdmob()

    }


    private fun initUI() {
        // The top bar is pushed down by a fixed 24dp, converted to whole pixels by rounding up.
        // For example, 24 × 1.5 density = 36.0 px gives 36, and 24 × 2.625 = 63.0 gives 63.
        var heightTopStatusDp = 24f
        val scale = resources.displayMetrics.density

        val heightTopStatus = Math.ceil((heightTopStatusDp * scale).toDouble()).toInt()
        // The cast needs layoutTop's parent to be a RelativeLayout, otherwise it throws
        // ClassCastException.
        val layoutParams = layoutTop.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = heightTopStatus



        mRecyclerViewIngredient.layoutManager = LinearLayoutManager(this)
        // With nested scrolling off, the list does not take part in nested scrolling with its
        // scrolling parent.
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewIngredient, false)
        // The item-click callbacks passed to both adapters do nothing in this activity.
        mRecyclerViewIngredient.adapter =
            IngredientAdapter(this, lsIngredients, object : CustomAdapterListener {
                override fun clickItem(position: Int) {
                }

            })
        mRecyclerViewInstruction.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewInstruction, false)
        mRecyclerViewInstruction.adapter =
            InstructionAdapter(this, lsInstruction, object : CustomAdapterListener {
                override fun clickItem(position: Int) {
                }

            })

        recipeID = intent?.extras?.getString(Define.RECIPE_DETAIL_ID_TAG)
        // Both !! force MyAppication.instance and its databaseHandler to be non-null here. A
        // recipe found in the database is shown from storage and is not fetched again.
        var isFav =
            MyAppication.instance?.databaseHandler?.checkProductExist(this.recipeID!!)!!
        if (isFav) {
            recipe = MyAppication.instance?.databaseHandler?.getDetailbyId(this.recipeID!!)
            initData(this.recipe)
            // The close icon marks a stored recipe. It is set directly and then again through
            // Glide.
            imvFavourite?.setImageResource(R.drawable.ic_close)
            Glide.with(this)
                .load(R.drawable.ic_close)
                .into(imvFavourite);
        } else {
            Glide.with(this)
                .load(R.drawable.ic_add_fav)
                .into(imvFavourite)
            // A recipe that is not stored is fetched by id. Its reply arrives in getResponse, or
            // its failure in getError.
            val apiService = ApiClient.getApiService(this)
            makeApiRequest(
                apiService.getRecipeDetail(this.recipeID!!, Define.APP_ID), true
            )
        }

        // Listeners are attached whether the data came from the database or is still loading.
        initEvent()
    }

    fun initEvent() {
        // Mirrors onBackPressed so the on-screen back icon behaves like the system back action.
        imvBack.setOnClickListener {
            if (fromFav) {
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                onBackPressed()
            }

        }

        btnAddToShoppingList.setOnClickListener {
            addToShoppingList()
        }

        imvFavourite.setOnClickListener {
            //click QC
            if (MyAppication.instance?.tuDong!!) {
                Prefs.setValueInt(
                    this, Prefs.PREF_ADS_COUNT_TAG,
                    4
                )
                MyAppication.instance?.showInterstialAd(object :
                    MyAppication.AdCloseListener {
                    override fun onAdClosed() {
                        clickSaveButton()
                    }

                    override fun onShowAd() {

                    }
                })
            } else {
                clickSaveButton()
            }

        }

        // Switches to the ingredients tab: it shows the ingredient list and the
        // add-to-shopping-list bar, and swaps the two tabs' text and background colours. API 23+
        // uses the theme-aware getColor; older versions use the single-argument form.
        tvFilterIngredient1.setOnClickListener {
            mRecyclerViewIngredient.visibility = View.VISIBLE
            mRecyclerViewInstruction.visibility = View.GONE
            layoutAddToShoppingList.visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvFilterIngredient1.setTextColor(
                    resources.getColor(
                        android.R.color.white,
                        theme
                    )
                )
                tvFilterÍntruction1.setTextColor(
                    resources.getColor(
                        android.R.color.black, theme
                    )
                )
                tvFilterIngredient1.setBackgroundColor(
                    resources.getColor(
                        R.color.red_color,
                        theme
                    )
                )
                tvFilterÍntruction1.setBackgroundColor(
                    resources.getColor(
                        R.color.bottom_home_color2,
                        theme
                    )
                )
            } else {
                tvFilterIngredient1.setTextColor(
                    resources.getColor(
                        android.R.color.white
                    )
                )
                tvFilterÍntruction1.setTextColor(
                    resources.getColor(
                        android.R.color.black
                    )
                )
                tvFilterIngredient1.setBackgroundColor(resources.getColor(R.color.red_color))
                tvFilterÍntruction1.setBackgroundColor(resources.getColor(R.color.bottom_home_color2))
            }
        }
        // The instructions tab is the mirror image: the instruction list is shown, the
        // shopping-list bar is hidden, and the tab colours are swapped back.
        tvFilterÍntruction1.setOnClickListener {
            mRecyclerViewIngredient.visibility = View.GONE
            mRecyclerViewInstruction.visibility = View.VISIBLE
            layoutAddToShoppingList.visibility = View.GONE




            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tvFilterIngredient1.setTextColor(
                    resources.getColor(
                        android.R.color.black, theme
                    )
                )
                tvFilterÍntruction1.setTextColor(
                    resources.getColor(
                        android.R.color.white, theme
                    )
                )
                tvFilterIngredient1.setBackgroundColor(
                    resources.getColor(
                        R.color.bottom_home_color2,
                        theme
                    )
                )
                tvFilterÍntruction1.setBackgroundColor(
                    resources.getColor(
                        R.color.red_color,
                        theme
                    )
                )
            } else {
                tvFilterIngredient1.setTextColor(
                    resources.getColor(
                        android.R.color.black
                    )
                )
                tvFilterÍntruction1.setTextColor(
                    resources.getColor(
                        android.R.color.white
                    )
                )
                tvFilterIngredient1.setBackgroundColor(resources.getColor(R.color.bottom_home_color2))
                tvFilterÍntruction1.setBackgroundColor(resources.getColor(R.color.red_color))
            }
        }
        // Retry sends the same detail request again through the same callbacks as the first
        // attempt.
        btnRetry.setOnClickListener {
            val apiService = ApiClient.getApiService(this)
            makeApiRequest(
                apiService.getRecipeDetail(this.recipeID!!, Define.APP_ID), true
            )
        }
    }

    /**
     * The database is checked again on every click, so the action follows what is stored rather
     * than which icon is showing. A stored recipe is removed only after the user confirms; an
     * unstored one is added at once.
     */
    fun clickSaveButton() {
        var isFav =
            MyAppication.instance?.databaseHandler?.checkProductExist(this.recipeID!!)!!
        if (isFav) {
            val message =
                getString(R.string.message_delete_recipe)

            val buttonTextPositive = getString(R.string.title_ok)
            val buttonTextNegative = getString(R.string.title_cancel)

            val dialogFragment =
                MFDialogFragment.newInstance("", message, buttonTextPositive, buttonTextNegative)
            dialogFragment.setDialogFragmentListener(object :
                MFDialogFragment.MFDialogFragmentListener {
                override fun positiveClick() {

                    // If the user confirms, the recipe is deleted by id, the icon returns to
                    // add-favourite, and listeners are notified.
                    if (recipeID != null) {
                        MyAppication.instance?.databaseHandler?.deleteDetail(recipeID!!)
                    }
                    Glide.with(this@DetailActivity)
                        .load(R.drawable.ic_add_fav)
                        .into(imvFavourite)

                    tvRecipeName.text = title
                    // Posts EVENT_RECIPE on the shared bus so other screens subscribed to it can
                    // react to the change in favourites.
                    SampleEventsBus.instance.postFragmentAction(SampleEventsBus.EVENT_RECIPE)
                }

                override fun negativeClick() {
                }
            })
            dialogFragment.show(supportFragmentManager, "dialog")

        } else {
            // Needs a loaded recipe; before the network reply arrives, a tap stores nothing and
            // shows no toast.
            if (recipe != null) {
                MyAppication.instance?.databaseHandler?.addDetail(recipe!!)
                Glide.with(this)
                    .load(R.drawable.ic_close)
                    .into(imvFavourite)

                tvRecipeName.text = title
                val message =
                    getString(R.string.message_add_bookmark_success)
                showToast(message)

                SampleEventsBus.instance.postFragmentAction(SampleEventsBus.EVENT_RECIPE)

            }

        }
    }

    override fun startRequest(url: String) {
        super.startRequest(url)
        // Shows the loading overlay; getResponse and getError hide it again.
        loadingDialog.visibility = View.VISIBLE
    }

    override fun getResponse(url: String, data: String) {
        super.getResponse(url, data)
        // Every failure while parsing or displaying lands in the catch below, which shows the
        // error panel instead.
        loadingDialog.visibility = View.GONE

        try {
            val jsonOBject = JSONObject(data);

            // getString throws JSONException when a key is missing, so these eight keys and the
            // two ints below must be present.
            this.id = jsonOBject.getString("id");
            this.name = jsonOBject.getString("name");
            this.image = jsonOBject.getString("image");
            this.description = jsonOBject.getString("description");
            this.prepTime = jsonOBject.getString("prepTime");
            this.cookTime = jsonOBject.getString("cookTime");
            this.totalTime = jsonOBject.getString("totalTime");
            this.recipeYield = jsonOBject.getString("recipeYield");

            // recipeInstructions and nutrition are optional; when absent or empty they keep their
            // previous value, initially "".
            if (jsonOBject.has("recipeInstructions")) {
                if (jsonOBject.get("recipeInstructions").toString().isNotEmpty()) {
                    this.recipeInstructions = jsonOBject.getString("recipeInstructions");
                }
            }
            if (jsonOBject.has("nutrition")) {
                if (jsonOBject.get("nutrition").toString().isNotEmpty()) {
                    this.nutrition = jsonOBject.getString("nutrition");
                }

            }

            this.rate = jsonOBject.getInt("rate");
            this.count_exit_comment = jsonOBject.getInt("count_exit_comment");

            // get throws JSONException when recipeIngredient is absent, so a reply without it ends
            // in the catch. The value is parsed as a JSON array of ingredient strings.
            if (jsonOBject.get("recipeIngredient") != null) {
                if (jsonOBject.get("recipeIngredient").toString().isNotEmpty()) {
                    val jsonArrayIngredient = jsonOBject.getString("recipeIngredient");

                    // Joins the trimmed ingredients with "__", and removePrefix drops the
                    // leading separator. For example, [" 1 egg", "2 cups flour "] becomes "1
                    // egg__2 cups flour". An empty array leaves "", a recipe without
                    // ingredients. An ingredient that itself contains "__" is split into several
                    // rows when read back.
                    val arrCounts = JSONArray(jsonArrayIngredient).length();
                    for (i in 0 until arrCounts) {
                        this.lsIngredientString += "__" + JSONArray(
                            jsonArrayIngredient
                        ).get(i).toString().trim();
                    }
                    this.lsIngredientString = this.lsIngredientString?.removePrefix("__")
                }
            }
            // A fresh Detail is built from the parsed fields. It is the object clickSaveButton
            // stores, with the joined ingredients in listTp.
            recipe = Detail()
            recipe?.id = this.id
            recipe?.name = this.name
            recipe?.image = this.image
            recipe?.description = this.description
            recipe?.prepTime = this.prepTime
            recipe?.cookTime = this.cookTime
            recipe?.totalTime = this.totalTime
            recipe?.recipeYield = this.recipeYield
            recipe?.recipeInstructions = this.recipeInstructions
            recipe?.nutrition = this.nutrition
            recipe?.rate = this.rate
            recipe?.count_exit_comment = this.count_exit_comment
            recipe?.listTp = this.lsIngredientString

            initData(recipe!!)
            // The tab bar and yield row are shown only after a successful parse; showErrorMessage
            // hides them again.
            layoutFilter.visibility = View.VISIBLE
            layoutYield.visibility = View.VISIBLE

        } catch (e: Exception) {
            Utils.Log("kitchen exce: " + e.message)
            val valueError = getString(R.string.title_load_data_error)
            showErrorMessage(valueError)
        }
    }

    /**
     * Fills every view from a Detail and is used by both the database path and the network path.
     * It adds rows to the shared lists without clearing them first.
     */
    private fun initData(data: Detail?) {
        Utils.Log("kitchen initdataA: " + data)

        layout_error.visibility = View.GONE
        // A null Detail or name gives "", so fromHtml below always receives a string.
        title = data?.name ?: ""



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            // we are using this flag to give a consistent behaviour
            tvRecipeName.text = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvRecipeName.text = Html.fromHtml(title)
        }

        // Splits listTp back into rows. For example, "1 egg__2 cups flour" becomes two Ingredient
        // items titled "1 egg" and "2 cups flour".
        if (!data?.listTp.isNullOrEmpty()) {
            val arr = data?.listTp?.split("__")
            if (arr != null) {
                for (s in arr) {
                    val model = Ingredient()
                    model.title = s
                    lsIngredients.add(model)
                }
            }
            mRecyclerViewIngredient.adapter?.notifyDataSetChanged()
        }

        // The launcher icon is shown while a remote image loads and if it fails.
        val options1 = RequestOptions()
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)

        if (data?.image.isNullOrEmpty()) {
            Glide.with(this)
                .load(R.mipmap.ic_launcher)
                .into(imvRecipe)
        } else {
            if (data?.image?.startsWith("http")!!) {
                Glide.with(this)
                    .setDefaultRequestOptions(options1)
                    .load("" + data?.image)
                    .into(imvRecipe)
            } else {
                if (data?.image?.contains("www.")!!) {
                    Glide.with(this)
                        .setDefaultRequestOptions(options1)
                        .load("https:" + data?.image)
                        .into(imvRecipe)

                } else {
                    Glide.with(this)
                        .setDefaultRequestOptions(options1)
                        .load("${Prefs.getValue(this, Prefs.PREF_ABI_NGUON)}${data?.image}")
                        .into(imvRecipe)
                }
            }
        }

        tvServing.text = data?.recipeYield

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            // we are using this flag to give a consistent behaviour
            tvDescription.text = Html.fromHtml(data?.description?.trim(), Html.FROM_HTML_MODE_LEGACY)
        } else {
            tvDescription.text = Html.fromHtml(data?.description?.trim())
        }


        // A null field shows as the text "null" after the label, because string templates print
        // null that way.
        tvCookTime.text = "Cook: ${data?.cookTime}"
        tvPrepTime.text = "Prep: ${data?.prepTime}"

        // recipeInstructions is a JSON array of strings decoded with Gson. A string that isn't
        // such an array throws; on the network path that lands in getResponse's catch.
        if (!data?.recipeInstructions.isNullOrEmpty()) {
            val typeobj: Type = object : TypeToken<ArrayList<String>>() {}.type
            var lsInstruction1: ArrayList<String>? =
                Gson().fromJson(data?.recipeInstructions, typeobj)

            // A JSON "null" or empty array adds nothing, and the adapter is still notified.
            if (!lsInstruction1.isNullOrEmpty()) {
                lsInstruction.addAll(lsInstruction1)
            }

            mRecyclerViewInstruction.adapter?.notifyDataSetChanged()
        }


    }

    override fun getError(url: String, errorMessage: String, code: Int) {
        // Hides the loading overlay and shows the error text, whose panel holds the retry button.
        super.getError(url, errorMessage, code)
        loadingDialog.visibility = View.GONE
        showErrorMessage(errorMessage)
    }

    /**
     * Hides the tabs and yield row so that only the error panel and its message remain visible.
     */
    fun showErrorMessage(message: String) {
        layoutFilter.visibility = View.GONE
        layoutYield.visibility = View.GONE
        Utils.Log("showErrorMessage : " + message)
        layout_error.visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout_error.setBackgroundColor(resources.getColor(R.color.color_divider, theme))
        } else {
            layout_error.setBackgroundColor(resources.getColor(R.color.color_divider))
        }

        tvErrorMessage.text = message

    }

    /**
     * Stores the ingredients as one "__"-joined string for this recipe. Only checked ingredients
     * are stored if any are checked; otherwise all of them are. recipe must be loaded and its id
     * must be numeric, or toInt and !! throw. An empty ingredient list stores "".
     */
    fun addToShoppingList() {
        val model = ShoppingList()
        model.recipe_id = recipe?.id?.toInt()!!
        model.name = recipe?.name
        var arrIngredientString: String? = ""

        if (lsIngredients.count { it.check } > 0) {
            // add by checked ingrediens
            for (s in lsIngredients) {
                if (s.check) {
                    arrIngredientString += "__" + s.title
                }
            }
        } else {
            for (s in lsIngredients) {
                arrIngredientString += "__" + s.title
            }
        }

        // removePrefix drops the leading separator. For example, "__egg__flour" is stored as
        // "egg__flour", the same format initData splits.
        model.ingredient = arrIngredientString?.removePrefix("__")
        MyAppication.instance?.databaseHandler?.addShoppingList(model)
        val message =
            getString(R.string.message_add_shopping_list_success)

        val buttonTextNegative = getString(R.string.title_close)
        val dialogFragment =
            MFDialogFragment.newInstance("", message, buttonTextNegative, "")
        dialogFragment.show(supportFragmentManager, "dialog")

    }


    /**
     * Builds a banner using the unit id from footerID and starts loading it. When a click takes
     * the user out of the app, the click count and time are saved in Prefs and checkClickAd
     * decides whether the banner stays.
     */
    private fun initGoogleAds() {
        val adRequest = AdRequest.Builder().build();
        adsView = AdView(this)
        adsView?.setAdUnitId(MyAppication.instance?.footerID())
        adsView?.setAdSize(AdSize.BANNER)
        adsView?.loadAd(adRequest)

        adsView?.setAdListener(object : AdListener() {

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                var count = Prefs.getValueInt(this@DetailActivity, Prefs.PREF_COUNT_CLICK)
                Prefs.setValueInt(this@DetailActivity, Prefs.PREF_COUNT_CLICK, count + 1)
                Prefs.setValueLong(
                    this@DetailActivity,
                    Prefs.PREF_TIME_ClICK,
                    Calendar.getInstance().timeInMillis
                )
                checkClickAd()
            }
        })
        // The banner is placed in adsContainer, whose visibility initAdmob and checkClickAd
        // control.
        adsContainer.addView(adsView)
    }

    override fun onPause() {
        if (adsView != null) {
            adsView!!.pause();
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adsView != null) {
            adsView!!.resume();
        }
    }

    override fun onDestroy() {
        if (adsView != null) {
            adsView!!.destroy();
        }
        super.onDestroy()
    }

    public fun checkClickAd() {
        // Called right after onAdLeftApplication has stored the current time, so the elapsed time
        // is near zero and the count branch decides. For example, a stored count of 2 becomes 3 on
        // the next click; 3 >= 3 then destroys and hides the banner and clears initAds. Once more
        // than TIME_OPEN_AD has passed since the last click, the count is reset to 0 and ads are
        // allowed again.
        val countClick = Prefs.getValueInt(this, Prefs.PREF_COUNT_CLICK)
        val clickAd = Prefs.getValueLong(this, Prefs.PREF_TIME_ClICK)
        val now = Calendar.getInstance()
        if (now.timeInMillis - clickAd > Define.TIME_OPEN_AD) {
            Prefs.setValueInt(this, Prefs.PREF_COUNT_CLICK, 0)
            MyAppication.instance?.initAds = true

        } else {
            if (countClick >= 3) { // không cho hiển thị banner
                adsView?.destroy()
                adsContainer?.visibility = View.GONE
                MyAppication.instance?.initAds = false
            } else {
                MyAppication.instance?.initAds = true
            }
        }
    }

    public fun initAdmob() {
        // The banner appears only with a network connection and initAds set. The !! requires
        // MyAppication.instance and initAds to be non-null. The banner is built only once per
        // activity, because adsView is reused when set.
        if (Utils.checkNetworkConnection(this) && MyAppication.instance?.initAds!!) { // Check có network và trong quota thì show
            MyAppication.instance?.initFullAds(applicationContext)
            adsContainer.visibility = View.VISIBLE
            if (adsView == null) {
                initGoogleAds()
            }
        } else {
            adsContainer.visibility = View.GONE
        }
    }
}
