/*
 * Shows a ranked, endlessly scrolling list of songs for one playlist, with a native ad row placed
 * after every thirteen songs. The playlist comes from the fragment argument or, when that is
 * empty, from a region saved in preferences or found by an IP lookup on a worker thread. loadSongs
 * either reuses songs cached in the local database or fetches a page of video ids and then their
 * details. Parsed songs are appended to musicList, ad placeholders are inserted and recorded in
 * adPositions, and initRecyclerView builds or refreshes the adapter. pageToken, lastPosition,
 * isLoading and hasError are shared by the loaders, the scroll listener and the adapter, and
 * musicList, pageToken, lastPosition and adPositions are saved across recreation.
 */
package com.calmetro.floattubemusic.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.calmetro.floattubemusic.R;
import com.calmetro.floattubemusic.util.AppHelper;
import com.calmetro.floattubemusic.util.PrefKeys;
import com.calmetro.floattubemusic.util.Region;
import com.calmetro.floattubemusic.util.YoutubeApi;
import com.calmetro.floattubemusic.main.AppContext;
import com.calmetro.floattubemusic.main.LoadingService;
import com.calmetro.floattubemusic.main.MainActivity;
import com.calmetro.floattubemusic.main.PlaylistActivity;
import com.calmetro.floattubemusic.mintube.PlayerService;
import com.calmetro.floattubemusic.module.MusicBean;
import com.calmetro.floattubemusic.module.MyfavoriteBean;
import com.calmetro.floattubemusic.module.RecentlyPlayedBean;
import com.calmetro.floattubemusic.view.SpeedyLinearLayoutManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class TopListFragment extends Fragment {
    public static String ARG_PLAYLIST_ID = "playlistId";
    public static String PART_CONTENT_DETAILS = "contentDetails";
    /**
     * Partial-response filter passed with PART_CONTENT_DETAILS to fetchPlaylistVideoIds, so each
     * page returns only the next page token and each item's video id.
     */
    public static String FIELDS_PARAM = "nextPageToken,items(contentDetails(videoId))";
    /**
     * Country lookup address, taken from the "geoip.url" system property when that is set;
     * detectRegion reads the "countryCode" field of the JSON it returns.
     */
    private static String GEO_IP_URL = System.getProperty("geoip.url", "http://ip-api.com/json");  // For Geo IP lookup
    /**
     * Marker stored in pageToken once no page is left; the footer then shows the no-more row and
     * the scroll listener stops loading.
     */
    public static String END_TOKEN = "end";
    /**
     * This static list is shared by every instance of this fragment and outlives any single one.
     * Each instance keeps the ad positions of its own list.
     */
    public static List<NativeAd> adList = new ArrayList<>();
    /**
     * Indexes in musicList that hold ad placeholders, in the order they were added;
     * getItemViewType and the rank count in bindSong both read them.
     */
    public ArrayList<Integer> adPositions = new ArrayList<>();

    @BindView(R.id.top_recycler_view) RecyclerView mTopRecyclerView;
    @BindView(R.id.network_error_ll) LinearLayout mNetworkErrorLl;
    @BindView(R.id.progress_bar) ProgressBar mProgressBar;
    @BindView(R.id.retry_button) Button mRetryButton;

    /**
     * Songs and "ad" placeholder beans in display order; the adapter shows one extra footer row
     * after the last entry.
     */
    private ArrayList<MusicBean> musicList = new ArrayList<>();

    // Fragment instance variables
    private String playlistId;
    /**
     * Source of the playlist id that every load, cache query and play request uses; it stays null
     * until onCreateView or detectRegion sets it.
     */
    private Region region;
    MainActivity mainActivity;
    PlaylistActivity playlistActivity;
    OnPlayRequestListener listener;
    private NativeAdsManager adLoader;
    private SharedPreferences prefs;
    /**
     * True from the start of a network load until its page is shown, so the scroll listener does
     * not start a second load meanwhile.
     */
    private boolean isLoading = false;
    /**
     * Set by showError when songs are already on screen, which makes the footer row show its retry
     * layout; a network load clears it.
     */
    private boolean hasError = false;
    private SpeedyLinearLayoutManager layoutManager;
    private TopListAdapter adapter;
    /**
     * Non-null once LoadingService has connected; loadSongs binds only while this is null.
     */
    private LoadingService.LoadingBinder loadingBinder;
    private ServiceConnection serviceConnection;
    /**
     * Set when bindService is called; from then on loadSongs skips the cache and fetches from the
     * network, and onDestroy unbinds.
     */
    private boolean isBinding;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView.
     */
    private String KEY_MUSIC_LIST = "music list bean";
    private String KEY_PAGE_TOKEN = "page token";
    private String KEY_LAST_POSITION = "last position";
    private String KEY_AD_POSITION = "AD position";

    Unbinder unbinder;
    /**
     * Cached rows for the current playlist, read from the database at the start of each loadSongs.
     */
    List<MusicBean> savedSongs = new ArrayList<>();
    /**
     * Empty means the first page; after a fetch it holds the next page token, or END_TOKEN when no
     * page is left.
     */
    private String pageToken = "";
    /**
     * Size of musicList, ads included, after the last network page was appended; ad slots for the
     * next page are counted from here.
     */
    private int lastPosition;
    /**
     * True while the IP lookup in detectRegion is running, so onResume does not load with a null
     * region.
     */
    private boolean isRegionPending = false;
    /**
     * Step between ad slots, counted from lastPosition.
     */
    private final int ADS_INTERVAL = 13;
    /**
     * Text of the latest video details response, read inside the Observable in
     * requestPlaylistPage.
     */
    String responseBody;

    SharedPreferences.Editor prefsEditor;

    //required empty constructor
    public TopListFragment() {
        // On connection, deletes the cached MusicBean rows for the region's playlist and asks
        // LoadingService to load that playlist again. It reads region, so region must be set
        // before loadSongs binds.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                //clean the old cache.
                DataSupport.deleteAll(MusicBean.class, "mPlayListId = ?",
                        region.getPlaylistId());
                loadingBinder = (LoadingService.LoadingBinder) service;
                loadingBinder.startLoading(region.getPlaylistId());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

    }

    /**
     * An empty or null id makes onCreateView pick the playlist from the region instead.
     */
    public static TopListFragment newInstance(String playlistId) {
        Bundle args = new Bundle();
        args.putString(ARG_PLAYLIST_ID, playlistId);
        TopListFragment fragment = new TopListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; without them getArguments returns null and this
        // call throws.
        playlistId = getArguments().getString(ARG_PLAYLIST_ID);
        // onAttach runs before onCreate, so mainActivity is already known here; the listener is
        // only set for a MainActivity host.
        if (mainActivity != null) {
            listener = mainActivity;
        }
        prefs = getActivity().getSharedPreferences(
                PrefKeys.PREFS_NAME, Context.MODE_PRIVATE);
        // One editor kept for the whole fragment; hasDateChanged commits through it.
        prefsEditor = prefs.edit();

    }

    /**
     * Records the host in whichever field matches its type; for any other host both stay null.
     */
    @Override
    public void onAttach(Context context) {
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
        if (context instanceof PlaylistActivity) {
            playlistActivity = (PlaylistActivity) context;
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restore saved fragment state.
        if (savedInstanceState != null) {
            // Restoring the list, token and position lets onResume show the kept songs without a
            // new fetch.
            musicList = savedInstanceState.getParcelableArrayList(KEY_MUSIC_LIST);
            pageToken = savedInstanceState.getString(KEY_PAGE_TOKEN);
            lastPosition = savedInstanceState.getInt(KEY_LAST_POSITION);
            // This replaces adPositions with the saved copy.
            adPositions = savedInstanceState.getIntegerArrayList(KEY_AD_POSITION);
        }

        // Inflate the view
        View view = inflater.inflate(R.layout.frgament_top, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Asks for ten ads; loading is only started while the static adList is empty, so later
        // instances reuse ads already fetched.
        adLoader = new NativeAdsManager(getActivity(),
                "YOUR_PLACEMENT_ID", 10);
        if (adList.size() == 0) {
            adLoader.loadAds(NativeAd.MediaCacheFlag.ALL);
        }
        adLoader.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Moves ten ads from the manager into the shared list and redraws, so ad rows that
                // were bound empty now show an ad.
                for (int i = 0; i < 10; i++) {
                    NativeAd ad = adLoader.nextNativeAd();
                    adList.add(ad);
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                Log.d("TopListFragment", "onAdsLoaded: ");
            }

            @Override
            public void onAdError(com.facebook.ads.AdError error) {
                Log.d("TopListFragment", "onAdError: ");
            }
        });
        // On first load
        mProgressBar.setVisibility(View.VISIBLE);

        // With no playlist argument the region decides; the "null" default means no region has
        // been saved yet.
        if (TextUtils.isEmpty(playlistId)) {
            SharedPreferences settings = AppContext.getInstance().getSharedPreferences("region", Context.MODE_PRIVATE);
            String savedRegion = settings.getString("region", "null");  // by default fetch live data from Geo IP
            if (savedRegion.equals("null")) {
                // onResume skips loading while this is set, and detectRegion clears it and calls
                // loadSongs itself once a region is chosen.
                isRegionPending = true;
                detectRegion();
            } else {
                // Look up and determine region
                for (Region r : Region.values()) {
                    if (savedRegion.equals(r.toString())) {
                        region = r;
                    }
                }
                if (region == null) {
                    region = Region.US;  // fallback to US if country code is not supported
                }
            }
        } else {
            // NORMAL is a single Region constant, so the id set here is what any other holder of
            // NORMAL sees.
            region = Region.NORMAL;  // use the given playlist
            region.setPlaylistId(playlistId);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving instance state
        super.onSaveInstanceState(outState);
        // Saving the list state lets a recreated fragment show the same rows and continue from the
        // same page.
        outState.putParcelableArrayList(KEY_MUSIC_LIST, musicList);
        outState.putString(KEY_PAGE_TOKEN, pageToken);
        outState.putInt(KEY_LAST_POSITION, lastPosition);
        outState.putIntegerArrayList(KEY_AD_POSITION, adPositions);
    }



    @Override
    public void onStart() {
        super.onStart();
        // Report the screen name
        com.a.b.b_2.a("MainScreen");
    }

    @Override
    public void onDestroyView() {
        // Clearing layoutManager makes initRecyclerView build a new adapter and scroll listener
        // for the next view.
        super.onDestroyView();
        unbinder.unbind();
        layoutManager = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the LoadingService binding made in loadSongs.
        if (isBinding) {
            getActivity().unbindService(serviceConnection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Report the screen name
        com.a.b.b_2.a("MainScreen");

        // Runs on every resume: an empty list is loaded, a kept list is shown again. While the
        // region is pending, detectRegion starts the load instead.
        if(!isRegionPending) {
            if (musicList.size() == 0) {
                loadSongs(region.getPlaylistId());
            }else {
                mProgressBar.setVisibility(View.GONE);
                initRecyclerView();
            }
        }
        // Redraws so ads that arrived while the fragment was paused reach the ad rows.
        if (adList.size() != 0 && adapter != null)
            adapter.notifyDataSetChanged();
    }


    // On Retry Button click to reload videos in the playlist
    @OnClick(R.id.retry_button)
    public void onViewClicked() {
        mNetworkErrorLl.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mTopRecyclerView.setVisibility(View.VISIBLE);
        loadSongs(region.getPlaylistId());
    }

    /**
     * Chooses between the cache and the network. On a new day with no binder yet it binds
     * LoadingService, whose connection wipes and reloads the cache. Cached rows are shown at once
     * as the whole list only when no binding was made; otherwise one page is fetched on a worker
     * thread. listId is used only by the network path; the cache query uses region's id.
     */
    private void loadSongs(final String listId) {
        try {
            // A failing query is logged and leaves savedSongs as it was.
            savedSongs = DataSupport.where("mPlaylistId = ?",region.getPlaylistId()).find(MusicBean.class);

        }catch (Exception e) {
            e.printStackTrace();
        }

        // hasDateChanged is evaluated first, so today's date is stored even when a binder already
        // exists.
        if (hasDateChanged() && loadingBinder == null) {
            Intent intent = new Intent(getActivity(), LoadingService.class);
            isBinding = true;
            getActivity().bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);  // Automatically create service below the hood
        }

        if (savedSongs.size() > 0 && !isBinding) {
            // The cache holds the whole list, so no further page is requested.
            pageToken = END_TOKEN;
            musicList.addAll(savedSongs);
            int totalCount = musicList.size();
            // Same ad insertion as the network path, counted from lastPosition; lastPosition
            // itself is not moved here.
            for (int i = 1; i <= (totalCount - lastPosition)/ADS_INTERVAL; i++) {
                musicList.add(lastPosition + i * ADS_INTERVAL, new MusicBean("ad", "ad"));
                adPositions.add(lastPosition + i * ADS_INTERVAL);
            }
            // Builds the adapter directly without a scroll listener; a later initRecyclerView sees
            // a layoutManager and only redraws.
            layoutManager = new SpeedyLinearLayoutManager(getActivity());
            mTopRecyclerView.setLayoutManager(layoutManager);
            adapter = new TopListAdapter();
            mTopRecyclerView.setAdapter(adapter);
            mProgressBar.setVisibility(View.GONE);
        } else {
            // isLoading blocks the scroll listener, and clearing hasError makes the footer show
            // the spinner again.
            isLoading = true;
            hasError = false;

            Log.d("TopListFragment", "loadAllVideo: "+listId);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<String> videoIds = YoutubeApi
                                .fetchPlaylistVideoIds(pageToken,
                                        listId, PART_CONTENT_DETAILS, FIELDS_PARAM);

                        // The last entry is the next page token
                        pageToken = videoIds.get(videoIds.size() - 1);
                        // With the token removed, only video ids remain for the details request.
                        videoIds.remove(videoIds.size() - 1);

                        // Join the video ids into request parameters for the video details
                        List<String> vids = YoutubeApi
                                .buildVideoIdParams(videoIds);

                        // The first joined parameter string is sent for this page's video details.
                        requestPlaylistPage(vids.get(0));

                    } catch (IOException | JSONException e) {
                        // isLoading stays true after a failure, so only the retry controls start a
                        // new load.
                        showError(e);
                    }
                }
            }).start();

        }


    }

    /**
     * Requests details for the joined ids and, on a response, parses them into MusicBeans tagged
     * with the region's playlist id, appends them with their ad rows and shows the result. A
     * request failure goes to showError.
     */
    private void requestPlaylistPage(String vids) {
        Log.d("TopListFragment", "requestYoutubeData: ");
        AppHelper.
                requestVideoDetails(vids, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body can be read only once, so it is kept in a field for the
                        // Observable below.
                        responseBody = response.body().string();
                        // Parsing and ad insertion run inside this block, before the result
                        // reaches the callback below that changes views. Both run on the main
                        // thread, where the adapter reads musicList.
                        Observable.create(new Observable.OnSubscribe<List<MusicBean>>() {
                            @Override
                            public void call(Subscriber<? super List<MusicBean>> subscriber) {
                                musicList.addAll(AppHelper.
                                        parseMusicList(responseBody,
                                                region.getPlaylistId()));
                                int totalCount = musicList.size();
                                // Example: first page of 50 songs with lastPosition 0 gives (50 -
                                // 0) / 13 = 3, so ads go at 13, 26 and 39, each insert shifting
                                // later songs down; the list grows to 53.
                                for (int i = 1; i <= (totalCount - lastPosition)/ADS_INTERVAL; i++) {
                                    musicList.add(lastPosition + i * ADS_INTERVAL, new MusicBean("ad", "ad"));
                                    adPositions.add(lastPosition + i * ADS_INTERVAL);
                                }
                                // The next page's ad slots are counted from the end of this one,
                                // ads included.
                                lastPosition = musicList.size();
                                subscriber.onNext(musicList);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<List<MusicBean>>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        showError((Exception)e);
                                    }

                                    @Override
                                    public void onNext(List<MusicBean> songs) {
                                        // The page is on screen, so the scroll listener may start
                                        // the next load.
                                        isLoading = false;
                                        if (mProgressBar != null)
                                            mProgressBar.setVisibility(View.GONE);
                                        // The API's last-page value is mapped to END_TOKEN, which
                                        // the footer and scroll listener both check.
                                        if(pageToken.equals(YoutubeApi.NO_NEXT_PAGE)) {
                                            pageToken = END_TOKEN;
                                        }
                                        initRecyclerView();

                                    }
                                });

                    }
                });



    }


    private void initRecyclerView() {
        // The layout manager, adapter and scroll listener are set up once for each view. A null
        // layoutManager marks the first call, so the listener is never added twice. With the view
        // gone, there is nothing to show.
        if (mTopRecyclerView == null) {
            return;
        }
        if (layoutManager == null) {
            layoutManager = new SpeedyLinearLayoutManager(getActivity());
            mTopRecyclerView.setLayoutManager(layoutManager);

            adapter = new TopListAdapter();
            mTopRecyclerView.setAdapter(adapter);
            // Infinite Scrolling

            mTopRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager linearLayout = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisible = linearLayout.findLastVisibleItemPosition();
                    // Position musicList.size() is the footer row; reaching it with no load
                    // running and a page left fetches the next page. With 53 entries the footer is
                    // position 53.
                    if (lastVisible == musicList.size() && !isLoading && !END_TOKEN.equals(pageToken)) {
                        loadSongs(region.getPlaylistId());
                    }
                }
            });
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows are the entries of musicList plus one footer; entries at adPositions are drawn as ads,
     * the rest as songs.
     */
    private class TopListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

        private int VIEW_TYPE_SONG = 1;
        private int VIEW_TYPE_LOAD_MORE = 2;
        private int VIEW_TYPE_NO_MORE = 3;
        private int VIEW_TYPE_AD = 4;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Any type other than song, ad or load-more gets the no-more footer.
            if (viewType == VIEW_TYPE_SONG) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.top_item, parent, false);
                holder = new SongViewHolder(view);
            } else if ( viewType == VIEW_TYPE_AD) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.top_item_ad_native, parent, false);
                holder = new AdViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOAD_MORE)  {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.recycler_view_load_more, parent, false);
                holder = new LoadMoreViewHolder(view);
            } else {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.recycler_view_no_more, parent, false);
                holder = new NoMoreViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The no-more footer needs no binding; its content never changes.
            if (holder instanceof SongViewHolder) {
                SongViewHolder mHolder = (SongViewHolder) holder;
                mHolder.bindSong(position);
            } else if (holder instanceof LoadMoreViewHolder) {
                LoadMoreViewHolder mHolder = (LoadMoreViewHolder) holder;
                mHolder.showRetry();
            } else if (holder instanceof AdViewHolder) {
                AdViewHolder mHolder = (AdViewHolder) holder;
                mHolder.bindAd(position);
            }
        }

        @Override
        public int getItemCount() {
            // The footer appears only with at least one entry, so an empty list shows no rows at
            // all.
            return musicList.size() == 0 ? 0 : musicList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {

            // The footer follows the last item
            if (position != 0 && position == musicList.size()) {
                if (END_TOKEN.equals(pageToken)) {
                    return VIEW_TYPE_NO_MORE;
                } else {
                    return VIEW_TYPE_LOAD_MORE;
                }
            } else {
                // Every lookup scans all ad positions, those of earlier pages too.
                for (int adPosition: adPositions) {
                    if (position == adPosition) {
                        return VIEW_TYPE_AD;
                    }
                }
                return VIEW_TYPE_SONG;
            }

        }

        class LoadMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RelativeLayout loadingLayout;
            RelativeLayout retryLayout;

            LoadMoreViewHolder(View itemView) {
                super(itemView);
                loadingLayout = (RelativeLayout) itemView.findViewById(R.id.loading_rl);
                retryLayout = (RelativeLayout) itemView.findViewById(R.id.loading_retry);
                retryLayout.setOnClickListener(this);
            }

            /**
             * Switches to the retry layout only when the last load failed; otherwise the layout is
             * left as it is.
             */
            public void showRetry() {
                if (hasError) {
                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.loading_retry:
                        // Starts a new load, which clears hasError, and swaps back to the spinner.
                        loadSongs(region.getPlaylistId());
                        loadingLayout.setVisibility(View.VISIBLE);
                        retryLayout.setVisibility(View.GONE);
                        break;
                }
            }

        }
        class NoMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            LinearLayout noMoreLayout;

            NoMoreViewHolder (View itemView) {
                super(itemView);
                noMoreLayout = (LinearLayout) itemView.findViewById(R.id.no_more_result_ll);
                noMoreLayout.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                // Tapping the end-of-list row scrolls back to the top.
                mTopRecyclerView.smoothScrollToPosition(0);
            }
        }
        class AdViewHolder extends RecyclerView.ViewHolder {
            LinearLayout adLayout;
            ImageView adIcon;
            TextView adTitle;
            TextView adSocialContext;
            Button adCallToAction;
            RelativeLayout albumLayout;
            LinearLayout adContainer;
            LinearLayout infoLayout;
            TextView rankText;

            AdViewHolder(View itemView) {
                super(itemView);
                adLayout = (LinearLayout) itemView.findViewById(R.id.native_ad_ll);
                adTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
                adIcon = (ImageView) itemView.findViewById(R.id.native_ad_icon);
                adSocialContext = (TextView) itemView.findViewById(R.id.native_ad_social_context);
                adCallToAction = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
                albumLayout = (RelativeLayout) itemView.findViewById(R.id.rl_ablum);
                adContainer = (LinearLayout) itemView.findViewById(R.id.ad_ll);
                infoLayout = (LinearLayout) itemView.findViewById(R.id.ll_info_tv);
                rankText = (TextView)itemView.findViewById(R.id.rank_tv);

            }

            private void bindAd(int position) {
                // With no ad available, the placeholder row is hidden and given zero height so it
                // takes no space. Bound again once ads have loaded, it is shown at its own height.
                if (adList.size() == 0) {
                    adLayout.setVisibility(View.GONE);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) adLayout.getLayoutParams();
                    params.height = 0;
                } else {
                    adLayout.setVisibility(View.VISIBLE);
                    ((RecyclerView.LayoutParams) adLayout.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    // The index is drawn from 0 to 9, matching the ten ads each onAdsLoaded adds,
                    // so a rebound row may show a different ad.
                    Random rand = new Random();
                    int i = rand.nextInt(10);
                    NativeAd ad = adList.get(i);
                    adTitle.setText(ad.getAdTitle());
                    adSocialContext.setText(ad.getAdSocialContext());
                    adCallToAction.setText(ad.getAdCallToAction());

                    NativeAd.downloadAndDisplayImage(ad.getAdIcon(), adIcon);

                    // Views that react to clicks on the ad
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(adTitle);
                    clickableViews.add(adSocialContext);
                    clickableViews.add(adCallToAction);
                    clickableViews.add(albumLayout);
                    clickableViews.add(infoLayout);
                    // Hands the container and the listed views to the ad, so taps on any of them
                    // go to the ad.
                    ad.registerViewForInteraction(adContainer, clickableViews);
                }
            }
        }


        class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView rankTv;
            ImageView albumImage;
            TextView durationTv;
            TextView titleTv;
            TextView channelTv;
            TextView viewsTv;
            CheckBox loveCheckBox;
            RelativeLayout albumLayout;
            LinearLayout infoLayout;
            int rank;
            int position;

            SongViewHolder(View itemView) {
                super(itemView);
                rankTv = (TextView)itemView.findViewById(R.id.rank_tv);
                albumImage = (ImageView)itemView.findViewById(R.id.img_ablum);
                durationTv = (TextView)itemView.findViewById(R.id.duration_tv);
                titleTv = (TextView)itemView.findViewById(R.id.title_tv);
                channelTv = (TextView)itemView.findViewById(R.id.channel_tv);
                viewsTv = (TextView)itemView.findViewById(R.id.views_tv);
                loveCheckBox = (CheckBox)itemView.findViewById(R.id.love_cb);
                albumLayout = (RelativeLayout) itemView.findViewById(R.id.rl_ablum);
                infoLayout = (LinearLayout) itemView.findViewById(R.id.ll_info_tv);
                albumLayout.setOnClickListener(this);
                infoLayout.setOnClickListener(this);
                // Uses the position field set by bindSong. Checking stores a favorite only if the
                // video is not stored yet; unchecking deletes favorite rows for the video id.
                // setChecked in bindSong can fire this too, and those calls leave the table as it
                // was.
                loveCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            if (AppHelper.isNotStored(MyfavoriteBean.class, musicList.get(position).getVideoId())) {
                                AppHelper.addToFavorites(musicList, position);
                            }

                        } else {
                            DataSupport.deleteAll(MyfavoriteBean.class, "mVideoId = ?",
                                    musicList.get(position).getVideoId());

                        }
                    }
                });


            }

            private void bindSong(final int position) {
                this.position = position;

                // The rank skips the ad rows placed before this item
                int realPositionPlus = 0;
                // Example: with ads at 13, 26 and 39, position 27 has two ads before it, so rank
                // is 27 - 2 + 1 = 26.
                for (int adPosition: adPositions) {
                    if(position > adPosition) {
                        realPositionPlus++;
                    }
                }
                rank = position - realPositionPlus + 1;
                rankTv.setText(rank + "");
                // load cover image
                try {
                    // An "Unknown" thumbnail loads nothing; any exception while loading is logged
                    // and the row is still filled.
                    if (!musicList.get(this.position).getThumbnails().equals("Unknown")) {
                        Glide.with(getActivity()).load(Uri.parse(musicList.get(this.position).getThumbnails()))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(albumImage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                durationTv.setText(musicList.get(this.position).getDuration());
                titleTv.setText(musicList.get(this.position).getTitle());
                channelTv.setText(musicList.get(this.position).getChannelTitle());
                viewsTv.setText(musicList.get(this.position).getViewCount() + "  Views");
                // The checkbox mirrors whether the video is stored as a favorite.
                if(AppHelper.isNotStored(MyfavoriteBean.class, musicList.get(this.position).getVideoId())) {
                    loveCheckBox.setChecked(false);
                } else {
                    loveCheckBox.setChecked(true);
                }
            }

            /**
             * Tapping the cover or the info block plays this song, after the permission check, and
             * records it as recently played.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.rl_ablum:
                    case R.id.ll_info_tv:
                        // Notify the host activity
                        if(AppHelper.shouldNotifyPlay(getActivity())) {
                            if (listener != null) {
                                listener.onPlayRequested();
                            }
                        }

                        try {
                            if (AppHelper.checkPlayPermission(getActivity())) {
                                AppHelper.logEvent(getActivity(), "Top_Play_Count");
                                // A running PlayerService is handed the song directly; otherwise
                                // it is started with the video id, playlist id and index. The
                                // index is the song's place among songs only: position 27 gives
                                // rank 26 and index 25.
                                if(AppHelper.isServiceRunning(PlayerService.class, getActivity())) {
                                    PlayerService.playVideo(musicList.get(position).getVideoId(),
                                            region.getPlaylistId(), rank - 1);
                                } else {
                                    Intent i = new Intent(getActivity(), PlayerService.class);
                                    i.putExtra("VID_ID", musicList.get(position).getVideoId());
                                    i.putExtra("PLAYLIST_ID", region.getPlaylistId());
                                    i.putExtra("INDEX", rank - 1);
                                    i.setAction("com.shapps.ytube.action.playingweb");
                                    getActivity().startService(i);
                                }
                                // An already stored song is deleted and added again, so it is
                                // recorded afresh.
                                if (AppHelper.isNotStored(RecentlyPlayedBean.class, musicList.get(position).getVideoId())) {
                                    AppHelper.addToRecentlyPlayed(musicList, position);

                                } else {

                                    DataSupport.deleteAll(RecentlyPlayedBean.class, "mVideoId = ?", musicList.get(position).getVideoId());

                                    AppHelper.addToRecentlyPlayed(musicList, position);


                                }
                            } else {
                                AppHelper.requestPlayPermission(getActivity());

                            }
                        } catch (Exception e) {
                            // Any exception while starting playback ends in this toast instead of
                            // leaving the handler.
                            Toast.makeText(getActivity(), "There is something crashed!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }



        }
    }

    /**
     * Callback to the host activity when a song is clicked.
     */
    public interface OnPlayRequestListener {
        void onPlayRequested();
    }

    /**
     * On a worker thread, fetches the country code, saves it, maps it to a Region with US as
     * fallback, and then on the UI thread clears the pending flag and loads. On failure region
     * falls back to US and "null" is saved, so the next onCreateView looks the region up again.
     * With the activity gone, no load starts and the flag stays set.
     */
    private void detectRegion() {
        // Detect country code from IP
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(GEO_IP_URL)
                            .build();

                    Response response = client.newCall(request).execute();
                    // A body without "countryCode" throws JSONException and takes the fallback
                    // path below.
                    JSONObject jsonObj = new JSONObject(response.body().string());
                    String countryCode = jsonObj.getString("countryCode");

                    SharedPreferences settings = AppContext.getInstance().getSharedPreferences("region", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // The code is saved even when no Region matches, so the next onCreateView
                    // skips the lookup and falls back to US the same way.
                    editor.putString("region", countryCode);
                    editor.apply();

                    // Look up and determine region
                    for (Region r : Region.values()) {
                        if (countryCode.equals(r.toString())) {
                            region = r;
                        }
                    }
                    if (region == null) {
                        region = Region.US;  // fallback to US if country code is not supported
                    }

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isRegionPending = false;
                                loadSongs(region.getPlaylistId());
                            }
                        });
                    }
                } catch (IOException | JSONException e) {
                    if (region == null) {
                        region = Region.US;  // fallback
                    }

                    SharedPreferences settings = AppContext.getInstance().getSharedPreferences("region", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("region", "null");
                    editor.apply();

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isRegionPending = false;
                                loadSongs(region.getPlaylistId());
                            }
                        });
                    }
                }
            }
        }).start();

    }

    /**
     * Compares today's date from AppHelper with the stored last update date and stores today's
     * date when they differ. The first call ever stores the date and returns true. Example: stored
     * date yesterday writes today and returns true; a second call on the same day returns false.
     * commit writes at once, so the next check sees the new date.
     */
    public boolean hasDateChanged () {

        String currentDate = AppHelper.getCurrentDate();

        if (prefs.getString(PrefKeys.KEY_LAST_UPDATE_DATE, null) == null) {
            prefsEditor.putString(PrefKeys.KEY_LAST_UPDATE_DATE,
                    currentDate).commit();
        } else {
            if (currentDate.equals(prefs.getString(PrefKeys.KEY_LAST_UPDATE_DATE, null)))
            {
                return false;
            }
        }
        prefsEditor.putString(PrefKeys.KEY_LAST_UPDATE_DATE,
                currentDate).commit();

        return true;
    }

    /**
     * Runs on the UI thread: IOException shows the network message, any other exception the
     * YouTube message. With no songs yet, the full-screen error with its retry button replaces the
     * list. Otherwise hasError is set and the row at lastPosition is redrawn; after a network page
     * lastPosition equals musicList.size(), the footer position, so the footer switches to retry.
     */
    private void showError (final Exception exception) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With the view gone, a view made later shows the retry footer.
                    if (mTopRecyclerView == null) {
                        hasError = true;
                        return;
                    }
                    if (exception instanceof IOException) {
                        Snackbar.make(mTopRecyclerView,
                                R.string.network_failed, Snackbar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(mTopRecyclerView,
                                R.string.youtube_error, Snackbar.LENGTH_SHORT).show();
                    }
                    mProgressBar.setVisibility(View.GONE);
                    if (musicList.size() == 0) {
                        mNetworkErrorLl.setVisibility(View.VISIBLE);
                        mTopRecyclerView.setVisibility(View.GONE);
                    } else {
                        hasError = true;
                        if (adapter != null)
                            adapter.notifyItemChanged(lastPosition);
                    }

                }});
        }

    }
}
