/*
 * Shows a list of tracks for one category, loaded page by page from the API, and drives a bound
 * player service through a full player in a sliding panel and a mini player bar. onCreate reads
 * type, id, title and thumb from the intent extras, binds ServicePlayer, loads the first page into
 * loadedTracks and wires the views. The service's queue is copied into tracks by updateUi when the
 * binding connects, when the activity resumes, and when the service broadcasts UPDATE_UI. The prev
 * and next buttons change currentIndex here and hand the whole queue back to playTrack, while a
 * handler loop that repeats every 100 ms refreshes the seek bar and time labels from the player.
 * The receiver lives from onStart to onStop, and the binding lives from onCreate to onDestroy.
 */
package tj.yahya.ovozz;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wang.avi.AVLoadingIndicatorView;

import retrofit2.Callback;
import retrofit2.Response;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Random;

import tj.yahya.ovozz.adapters.QueueAdapter;
import tj.yahya.ovozz.adapters.TrackAdapter;
import tj.yahya.ovozz.fragments.dialogs.AddToPlaylistDialog;
import tj.yahya.ovozz.listeners.EndlessScrollListener;
import tj.yahya.ovozz.models.Artist;
import tj.yahya.ovozz.models.Track;
import tj.yahya.ovozz.services.ServicePlayer;
import tj.yahya.ovozz.utils.AdHelper;
import tj.yahya.ovozz.utils.AdapterCallback;
import tj.yahya.ovozz.services.ApiClient;
import tj.yahya.ovozz.services.ApiService;

/**
 * Also serves as the seek bar's listener: only the touch start and stop callbacks do any work, so
 * a seek is sent once per drag and not on every progress step.
 */
public class ActivityTrack extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Shows loadedTracks; it is created only when the screen type is not 4.
     */
    TrackAdapter trackAdapter;
    AVLoadingIndicatorView loadingIndicator, mainLoadingIndicator;
    RecyclerView trackList;

    /**
     * tracks is the player's queue as last read by updateUi and stays null until the service has a
     * queue; loadedTracks collects every page fetched by loadTracks and is the list this screen's
     * rows and fab hand to the player.
     */
    ArrayList<Track> tracks = new ArrayList<>(), loadedTracks = new ArrayList<>();

    FrameLayout albumFrame;
    Animation albumAnimation, thumbAnimation;
    FloatingActionButton fab;
    TextView miniTitleView, miniArtistView, totalTimeView, elapsedTimeView, titleView, artistView;
    CircleImageView thumbImage;
    ImageView miniThumb, bgImage, thumbPreview;
    ImageButton btnMiniPlayPause, btnPlay, btnRepeat, btnNext, btnPrev, btnShuffle;
    ImageButton btnMiniPrev, btnMiniNext;
    ImageButton btnAddToPlaylist, btnBack, btnList, btnShare, btnLyrics;
    SeekBar seekTrack;
    QueueAdapter queueAdapter;

    /**
     * Holds the most recent page request; each loadTracks call replaces it before enqueueing.
     */
    retrofit2.Call<ArrayList<Track>> loadCall;
    private SlidingUpPanelLayout slidingLayout;

    private ItemTouchHelper queueTouchHelper;

    LinearLayout miniPlayback;

    /**
     * Keeps the last settled panel state, EXPANDED or COLLAPSED, so the slide listener knows which
     * end a drag started from.
     */
    SlidingUpPanelLayout.PanelState panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;

    ApiService apiService;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; the click handlers and
     * the progress loop call it without a check.
     */
    ServicePlayer player;

    /**
     * currentIndex follows the player after each updateUi and is moved locally by prev and next.
     * loadTracks adds pageLimit to pageOffset before each request, so successive calls ask for
     * offsets 0, 10, 20 and so on.
     */
    int currentIndex, pageOffset = -10, pageLimit = 10;
    /**
     * These mirror what was last sent to the player's setShuffle and setRepeat; both start false
     * and are not read back from the service, so the icons open in the off state.
     */
    boolean repeatEnabled, shuffleEnabled;
    /**
     * thumbUrl is the last artwork address built by updateUi; lyrics holds the text shown in the
     * most recent lyrics dialog.
     */
    String thumbUrl, lyrics = "";

    /**
     * Reacts to the two service broadcasts: UPDATE_UI redraws from the player and restores the
     * controls, and BUFFERING shows spinners, placeholder art and loading text while the next
     * track prepares.
     */
    private BroadcastReceiver uiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions added to the filter in onStart are delivered here, so there is
            // no default branch.
            switch (intent.getAction()) {
                case "tj.yahya.ovozz.ServicePlayer.UPDATE_UI":
                    updateUi();
                    // Undoes the BUFFERING branch: the spinners go away and the play buttons
                    // hidden there come back.
                    loadingIndicator.setVisibility(View.GONE);
                    mainLoadingIndicator.setVisibility(View.GONE);
                    btnMiniPlayPause.setVisibility(View.VISIBLE);
                    btnPlay.setVisibility(View.VISIBLE);
                    break;
                case "tj.yahya.ovozz.ServicePlayer.BUFFERING":
                    loadingIndicator.setVisibility(View.VISIBLE);
                    mainLoadingIndicator.setVisibility(View.VISIBLE);
                    // Art is reset to the bg drawable, and the background gets the same blur
                    // transformation used for real artwork in updateUi, so both states look alike.
                    miniThumb.setImageResource(R.drawable.bg);
                    thumbImage.setImageResource(R.drawable.bg);
                    thumbImage.refreshDrawableState();
                    Glide.with(getApplicationContext())
                            .load(R.drawable.bg)
                            .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(30, 15))
                                    .placeholder(R.drawable.bg)
                                    .error(R.drawable.bg))
                            .into(bgImage);
                    miniTitleView.setText(getString(R.string.loading));
                    miniArtistView.setText(getString(R.string.loading));
                    artistView.setText(getString(R.string.loading));
                    titleView.setText(getString(R.string.loading));
                    // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not
                    // shift while buffering.
                    btnMiniPlayPause.setVisibility(View.INVISIBLE);
                    btnPlay.setVisibility(View.INVISIBLE);
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast needs the binder to be ServicePlayer's own PlayerBinder, which is what a
            // service bound in the same process returns.
            ServicePlayer.PlayerBinder binder = (ServicePlayer.PlayerBinder) service;
            player = binder.getService();
            // bindService connects asynchronously, so the check in onCreate usually finds player
            // still null; this is where the first real redraw happens.
            updateUi();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, onResume skips its redraw until the next connection sets player
            // again.
            player = null;
        }
    };

    Handler handler = new Handler();
    /**
     * Each run reads the buffered percent, duration and position from the player and writes the
     * two time labels and both seek bar progress values. It then posts itself again after 100 ms.
     * The loop stops only when the callbacks are removed in onStartTrackingTouch,
     * onStopTrackingTouch or onDestroy.
     */
    private Runnable progressTask = new Runnable() {

        @Override
        public void run() {

            seekTrack.setSecondaryProgress(player.getBufferedPercent());
            long duration = player.getDuration();
            long position = player.getCurrentPosition();

            totalTimeView.setText(AdHelper.formatTime(duration));
            elapsedTimeView.setText(AdHelper.formatTime(position));

            // The progress comes from AdHelper.toPercent on position and duration, on the same
            // scale that AdHelper.toPosition turns back into a position in onStopTrackingTouch.
            int progress = AdHelper.toPercent(position, duration);
            seekTrack.setProgress(progress);
            // Reposting from inside run is what makes the task repeat.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Fades the mini player out once a drag that began collapsed passes the halfway point, and
     * back in once a drag that began expanded drops below it. For example, at slideOffset 0.6 with
     * panelState COLLAPSED the bar animates to alpha 0 over 300 ms and then becomes GONE.
     */
    void bindMiniPlayer() {


        miniPlayback = findViewById(R.id.miniPlayback);


        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED && slideOffset > 0.5) {

                    miniPlayback.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // GONE after the fade, so the hidden bar no longer takes up space or
                            // receives taps.
                            miniPlayback.setVisibility(View.GONE);
                        }
                    });

                }

                if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED && slideOffset < 0.5) {
                    // Visibility has to be restored before the alpha animation, or the fade-in
                    // would run on a view that is not drawn.
                    miniPlayback.setVisibility(View.VISIBLE);
                    miniPlayback.animate().alpha(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            miniPlayback.setVisibility(View.VISIBLE);
                        }
                    });
                }


            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // Intermediate states such as DRAGGING are ignored, so panelState keeps the state
                // the drag started from.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    panelState = SlidingUpPanelLayout.PanelState.EXPANDED;
                }
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    panelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
                }
            }
        });


    }

    /**
     * Looks up every player control, loads the rotation animations and sets the click handlers.
     * Most handlers act on tracks and currentIndex, which updateUi fills from the player, and
     * return early while tracks is still null.
     */
    public void bindViews() {

        loadingIndicator = findViewById(R.id.indicator);
        mainLoadingIndicator = findViewById(R.id.mainIndicator);
        titleView = findViewById(R.id.tvTitle);
        artistView = findViewById(R.id.tvArtist);
        miniArtistView = findViewById(R.id.tvMiniArtist);
        miniTitleView = findViewById(R.id.tvMiniTitle);
        btnMiniNext = findViewById(R.id.btnMiniNext);
        btnMiniPrev = findViewById(R.id.btnMiniPrev);
        btnMiniPlayPause = findViewById(R.id.btnMiniPlayPause);
        miniThumb = findViewById(R.id.imgMiniThumb);
        totalTimeView = findViewById(R.id.tvTotalTime);
        elapsedTimeView = findViewById(R.id.tvElapsedTime);
        seekTrack = findViewById(R.id.seekTrack);
        btnPlay = findViewById(R.id.btnPlay);
        btnNext = findViewById(R.id.btnNext);
        btnPrev = findViewById(R.id.btnPrev);
        thumbImage = findViewById(R.id.imgThumb);
        bgImage = findViewById(R.id.bg);
        btnShuffle = findViewById(R.id.btnShuffle);
        btnRepeat = findViewById(R.id.btnRepeat);
        albumFrame = findViewById(R.id.frameAlbum);
        albumAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation);
        // With fill-after set, the frame keeps its last rotated angle when the animation ends
        // instead of snapping back.
        albumAnimation.setFillEnabled(true);
        albumAnimation.setFillAfter(true);
        thumbAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation);
        thumbAnimation.setFillEnabled(true);
        thumbAnimation.setFillAfter(true);
        btnList = findViewById(R.id.btnList);
        btnShare = findViewById(R.id.btnShare);
        btnAddToPlaylist = findViewById(R.id.btnAddToPlaylist);
        btnBack = findViewById(R.id.btnBack);
        btnLyrics = findViewById(R.id.btnLyrics);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until something was played the player has no queue, and there is no track to act on.
                if (tracks == null)
                    return;

                // A track without a slug is shared through AdHelper.shareTrack; one with a slug
                // instead opens a detail page address built from that slug.
                if (tracks.get(currentIndex).getSlug() == null)
                    AdHelper.shareTrack(ActivityTrack.this, tracks.get(currentIndex));

                else {
                    AdHelper.openUrl(ActivityTrack.this, "https://music.example/detail?id=" + tracks.get(currentIndex).getSlug());
                }

            }
        });

        btnAddToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracks == null)
                    return;


                AddToPlaylistDialog addToPlaylistDialog = AddToPlaylistDialog.newInstance();
                Bundle args = new Bundle();

                // The current track goes to the dialog as a Serializable argument under the key
                // "item", so Track has to be Serializable.
                args.putSerializable("item", tracks.get(currentIndex));

                addToPlaylistDialog.setArguments(args);

                // getFragmentManager returns the platform fragment manager, which is the one this
                // show call is given.
                addToPlaylistDialog.show(getFragmentManager(), "dialog");


            }
        });

        btnLyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tracks == null)
                    return;

                // The dialog opens expanded at a height of 800, and its holder view is the
                // ScrollView at the root of layout_lyrics.
                DialogPlus dialog = DialogPlus.newDialog(ActivityTrack.this)
                        .setContentHolder(new ViewHolder(R.layout.layout_lyrics))
                        .setContentBackgroundResource(R.drawable.border_white)
                        .setExpanded(true, 800)
                        .create();

                ScrollView scrollView = (ScrollView) dialog.getHolderView();
                TextView textView = scrollView.findViewById(R.id.tvContent);
                LinearLayout wrapIndicator = scrollView.findViewById(R.id.wrapIndicator);

                // Lyrics stored on the track are used first. Only when they are empty are they
                // looked up from the lyrics endpoint by first artist name and title.
                lyrics = tracks.get(currentIndex).getLyrics();

                if (lyrics.equalsIgnoreCase("")) {


                    String title = tracks.get(currentIndex).getTitle();
                    ArrayList<Artist> artists = tracks.get(currentIndex).getArtists();

                    wrapIndicator.setVisibility(View.VISIBLE);

                    // With no artist, no lookup is possible, so the not-found message is shown
                    // straight away and the spinner is hidden again.
                    if (artists == null || artists.size() == 0) {
                        lyrics = getString(R.string.not_found_lyrics);
                        // The one-argument Html.fromHtml is used below API 24, where the overload
                        // that takes flags does not exist.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            textView.setText(Html.fromHtml(lyrics));
                        } else {
                            textView.setText(Html.fromHtml(lyrics, Html.FROM_HTML_MODE_COMPACT));
                        }

                        wrapIndicator.setVisibility(View.GONE);
                    } else {
                        // The request takes the endpoint address, the format "json", the first
                        // artist's name and the title. Its callbacks fill the text view of the
                        // dialog already shown below, and the spinner stays visible until an
                        // answer or a failure arrives.
                        apiService.getLyrics("https://music.example/lyrics.php", "json", artists.get(0).getName(), title)
                                .enqueue(new Callback<com.google.gson.JsonObject>() {
                                    @Override
                                    public void onResponse(retrofit2.Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {

                                        com.google.gson.JsonObject object = response.body();
                                        Log.e("F", String.valueOf(object));

                                        // A missing body, as with an error response, is turned
                                        // into an empty string so that the not-found check below
                                        // catches it.
                                        lyrics = object == null ? "" : object.get("lyrics").getAsString();

                                        // An empty result or an error answer is shown as the
                                        // not-found message rather than a blank dialog.
                                        if (lyrics.equalsIgnoreCase(""))
                                            lyrics = getString(R.string.not_found_lyrics);


                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            textView.setText(Html.fromHtml(lyrics, Html.FROM_HTML_MODE_COMPACT));
                                        } else {
                                            textView.setText(Html.fromHtml(lyrics));
                                        }

                                        wrapIndicator.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public void onFailure(retrofit2.Call<com.google.gson.JsonObject> call, Throwable t) {

                                        // A network failure shows the same not-found message as an
                                        // empty answer and hides the spinner.
                                        lyrics = getString(R.string.not_found_lyrics);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            textView.setText(Html.fromHtml(lyrics, Html.FROM_HTML_MODE_COMPACT));
                                        } else {
                                            textView.setText(Html.fromHtml(lyrics));
                                        }

                                        wrapIndicator.setVisibility(View.GONE);
                                    }
                                });
                    }

                } else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        textView.setText(Html.fromHtml(lyrics, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        textView.setText(Html.fromHtml(lyrics));
                    }
                }

                // The dialog is shown at once in every branch; in the lookup branch its text is
                // filled in later by the callback.
                dialog.show();


            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back arrow inside the panel only collapses the panel; it does not leave the
                // screen.
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            }
        });

        // Toggles on the player's current state and swaps the icons on both the mini and full play
        // buttons together, so both sets agree until updateUi sets them again.
        btnMiniPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (player.isPlaying()) {
                    player.pause();
                    btnMiniPlayPause.setImageResource(R.drawable.ic_play_no_circle);
                    btnPlay.setImageResource(R.drawable.ic_play);
                } else {
                    player.play();
                    btnMiniPlayPause.setImageResource(R.drawable.ic_stop_no_circle);
                    btnPlay.setImageResource(R.drawable.ic_stop);
                }

            }
        });

        btnMiniPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tracks == null)
                    return;


                if (!shuffleEnabled) {
                    // Without shuffle the index steps back and wraps from 0 to the last item: with
                    // 5 tracks, 0 becomes 4. With shuffle, any index can be picked, including the
                    // current one.
                    currentIndex = currentIndex == 0 ? tracks.size() - 1 : currentIndex - 1;
                } else {
                    currentIndex = new Random().nextInt(tracks.size());
                }
                // The player receives the whole queue together with the new index, not just one
                // track.
                player.playTrack(currentIndex, tracks);
            }
        });


        btnMiniNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tracks == null)
                    return;

                if (!shuffleEnabled) {
                    // Steps forward and wraps from the last item to 0: with 5 tracks, 4 becomes 0.
                    currentIndex = currentIndex == tracks.size() - 1 ? 0 : currentIndex + 1;
                } else {
                    currentIndex = new Random().nextInt(tracks.size());
                }

                player.playTrack(currentIndex, tracks);

            }
        });


        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The full-size buttons call the mini buttons' listeners through callOnClick, so
                // both sets run the same code.
                btnMiniPlayPause.callOnClick();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btnMiniNext.callOnClick();
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btnMiniPrev.callOnClick();
            }
        });

        btnShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sets the local flag and the player's flag together; the _gr icon marks the on
                // state.
                if (!shuffleEnabled) {
                    shuffleEnabled = true;
                    player.setShuffle(true);
                    btnShuffle.setImageResource(R.drawable.ic_shuffle_gr);
                } else {
                    shuffleEnabled = false;
                    player.setShuffle(false);
                    btnShuffle.setImageResource(R.drawable.ic_shuffle);
                }

            }
        });

        btnRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Repeat is toggled the same way as shuffle, with its own flag and icon pair.
                if (!repeatEnabled) {
                    repeatEnabled = true;
                    player.setRepeat(true);
                    btnRepeat.setImageResource(R.drawable.ic_repeat_gr);
                } else {
                    repeatEnabled = false;
                    player.setRepeat(false);
                    btnRepeat.setImageResource(R.drawable.ic_repeat);
                }

            }
        });

        LinearLayout linearLayout = findViewById(R.id.adView);
        // Loads a banner ad through AdHelper into the adView container.
        AdHelper.loadBanner(getApplicationContext(), linearLayout);
    }

    @Override
    public void onBackPressed() {

        // Back first collapses an expanded panel; only a back press with the panel not expanded
        // leaves the activity.
        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        setSupportActionBar(toolbar);

        // The Up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        apiService = ApiClient.getApiService();

        Intent intent = new Intent(this, ServicePlayer.class);

        // Binding goes through the application context, so the binding isn't tied to this
        // activity's context; onDestroy unbinds it.
        getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);


        thumbPreview = findViewById(R.id.imgThumbPreview);

        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.htab_collapse_toolbar);
        trackList = findViewById(R.id.lvTrack);

        final LinearLayoutManager manager = new LinearLayoutManager(ActivityTrack.this);
        trackList.setLayoutManager(manager);
        trackList.setHasFixedSize(true);

        Bundle arguments = getIntent().getExtras();
        // type selects which API query loadTracks makes and id is its query value; title goes on
        // the collapsing toolbar, and thumb, if present, fills the header image.
        final int type = arguments.getInt("type");
        final int id = arguments.getInt("id");
        final String title = arguments.getString("title");
        String thumb = arguments.getString("thumb");

        collapsingToolbar.setTitle(title);

        if (thumb != null) {
            Glide.with(ActivityTrack.this).load(thumb).into(thumbPreview);

        }
        // Type 4 skips the list entirely: nothing is loaded and no adapter is set, so loadedTracks
        // stays empty and the fab only shows its toast.
        if (type != 4) {

            loadTracks(type, "" + id);

            // The adapter keeps the same loadedTracks list that loadTracks appends to, so
            // notifyDataSetChanged is enough for new pages to appear.
            trackAdapter = new TrackAdapter(this, loadedTracks, R.layout.row_track_item);
            trackAdapter.setOnItemClickListener(new TrackAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    // A tapped row hands the whole loaded list and the tapped position to the
                    // player.
                    player.playTrack(pos, loadedTracks);
                }
            });
            trackList.setAdapter(trackAdapter);

            // EndlessScrollListener calls onLoadMore as the end of the list is reached; each call
            // moves pageOffset on by one page inside loadTracks.
            trackList.addOnScrollListener(new EndlessScrollListener(manager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView r) {

                    // Type 5 gets all of its ids in one request: a next page would repeat them.
                    if (type != 5)
                        loadTracks(type, "" + id);

                }
            });

        }


        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The fab plays from the first loaded track, or shows a toast when nothing has
                // loaded.
                if (loadedTracks != null && loadedTracks.size() != 0)
                    player.playTrack(0, loadedTracks);
                else
                    Toast.makeText(ActivityTrack.this, getString(R.string.do_not_have_any_song_to_play), Toast.LENGTH_SHORT).show();
            }

        });


        // The mini player and all the controls have to be bound before any updateUi call, because
        // updateUi writes into these views.
        bindMiniPlayer();
        bindViews();

        // Binding is asynchronous, so this is usually skipped and onServiceConnected does the
        // first redraw.
        if (player != null)
            updateUi();


        AdHelper.initAds(getApplicationContext());


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the progress task stops the loop from posting into a destroyed activity;
        // unbinding goes through the application context, the same context used to bind.
        handler.removeCallbacks(progressTask);
        getApplicationContext().unbindService(serviceConnection);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with registerReceiver in onStart, so broadcasts only update the screen while it
        // is visible.
        unregisterReceiver(uiReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Progress changes during a drag are ignored; the seek happens once, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Playback may have changed while the screen was away, so it is redrawn from the player on
        // return.
        if (player != null)
            updateUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tj.yahya.ovozz.ServicePlayer.UPDATE_UI");
        intentFilter.addAction("tj.yahya.ovozz.ServicePlayer.BUFFERING");

        // Registered in onStart and unregistered in onStop, so each registration has exactly one
        // matching removal.
        registerReceiver(uiReceiver, intentFilter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        // Stops the loop so it does not move the thumb back while the user is dragging it.
        handler.removeCallbacks(progressTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressTask);
        int duration = player.getDuration();
        // The bar's progress is turned back into a position in the track with AdHelper.toPosition
        // and the duration, and the loop restarts after the seek.
        int currentPosition = AdHelper.toPosition(seekBar.getProgress(), duration);
        player.seekTo(currentPosition);
        startProgressUpdates();
    }

    /**
     * Copies the player's queue into tracks and, if it is not null, redraws the title, the artist
     * line, the play icons and rotation, and the artwork. It also rebuilds the queue dialog
     * handler, sets the seek bar listener and starts the progress loop. When the queue is null,
     * nothing on screen changes.
     */
    public void updateUi() {
        tracks = player.getQueue();

        if (tracks != null) {


            currentIndex = player.getCurrentIndex();

            // currentIndex comes from the player and is used directly as an index into the queue
            // it returned.
            Track track = tracks.get(currentIndex);
            titleView.setText(track.getTitle());

            String artistNames = "";

            ArrayList<Artist> artists = track.getArtists();

            if (artists != null && artists.size() != 0) {
                for (int i = 0; i < artists.size(); i++) {
                    // Names are joined with " ft. " between them and nothing after the last, so A,
                    // B and C become "A ft. B ft. C" before AdHelper.cleanText runs.
                    artistNames = (i == artists.size() - 1) ? artistNames + artists.get(i).getName() : artistNames + artists.get(i).getName() + " ft. ";
                }
                artistView.setText(AdHelper.cleanText(artistNames));
                miniArtistView.setText(AdHelper.cleanText(artistNames));
            } else {
                // Without an artist list, the track's single artist name is shown instead.
                artistView.setText(track.getArtistName());
                miniArtistView.setText(track.getArtistName());
            }

            if (player.isPlaying()) {
                btnMiniPlayPause.setImageResource(R.drawable.ic_stop_no_circle);
                btnPlay.setImageResource(R.drawable.ic_stop);
                // The album frame rotates only while playing; clearAnimation stops it when paused.
                albumFrame.startAnimation(albumAnimation);
            } else {

                btnMiniPlayPause.setImageResource(R.drawable.ic_play_no_circle);
                btnPlay.setImageResource(R.drawable.ic_play);
                albumFrame.clearAnimation();
            }
            miniTitleView.setText(track.getTitle());

            if (tracks.get(currentIndex).getThumb() != null) {
                thumbUrl = track.getThumb();

                // The stored thumb is a path, which is appended to the site's base address to form
                // the image URL.
                thumbUrl = "https://music.example/" + thumbUrl;

                if (thumbUrl != null) {
                    // The same image is loaded into the mini thumb, the round thumb and, blurred,
                    // the background, each with bg as placeholder and error image.
                    Glide.with(ActivityTrack.this).load(thumbUrl).apply(RequestOptions.placeholderOf(R.drawable.bg).error(R.drawable.bg)).into(miniThumb);
                    Glide.with(ActivityTrack.this).load(thumbUrl).apply(RequestOptions.placeholderOf(R.drawable.bg).error(R.drawable.bg)).into(thumbImage);
                    Glide.with(ActivityTrack.this).load(thumbUrl)
                            .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(30, 15))
                                    .placeholder(R.drawable.bg)
                                    .error(R.drawable.bg))
                            .into(bgImage);
                } else {
                    miniThumb.setImageResource(R.drawable.bg);
                    thumbImage.setImageResource(R.drawable.bg);
                    thumbImage.refreshDrawableState();
                    Glide.with(ActivityTrack.this).load(R.drawable.bg)
                            .apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(30, 15))
                                    .placeholder(R.drawable.bg)
                                    .error(R.drawable.bg))
                            .into(bgImage);
                }


            }


            // A new queue adapter is built over the current queue on every redraw, and the list
            // button's handler is set again so the dialog uses it.
            queueAdapter = new QueueAdapter(this, tracks);

            btnList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    DialogPlus dialog = DialogPlus.newDialog(ActivityTrack.this)
                            .setContentHolder(new ViewHolder(R.layout.layout_queue))
                            .setContentBackgroundResource(R.drawable.border_white)
                            .setExpanded(true, 800)
                            .create();


                    // The holder view of layout_queue is the RecyclerView itself.
                    RecyclerView listView = (RecyclerView) dialog.getHolderView();

                    listView.setAdapter(queueAdapter);
                    listView.setLayoutManager(new LinearLayoutManager(ActivityTrack.this));

                    AdapterCallback adapterCallback = new AdapterCallback(queueAdapter);
                    // ItemTouchHelper uses AdapterCallback over the queue adapter, and dragging
                    // starts when the adapter calls onStartDrag for a row.
                    queueTouchHelper = new ItemTouchHelper(adapterCallback);
                    queueTouchHelper.attachToRecyclerView(listView);

                    queueAdapter.setOnStartDragListener(new QueueAdapter.OnStartDragListener() {
                        @Override
                        public void onStartDrag(RecyclerView.ViewHolder holder) {

                            queueTouchHelper.startDrag(holder);

                        }
                    });

                    queueAdapter.setOnItemClickListener(new QueueAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {

                            // Tapping a queue row plays that position within the current queue.
                            player.playTrack(position, tracks);
                        }
                    });

                    queueAdapter.setOnQueueReorderListener(new QueueAdapter.OnQueueReorderListener() {
                        @Override
                        public void onQueueReorder(int index, ArrayList<Track> tracks) {

                            // After a reorder, the adapter passes the new index and the reordered
                            // list, and both go to playTrack together.
                            player.playTrack(index, tracks);
                        }
                    });

                    dialog.show();

                }
            });

            // The listener is set only once a queue exists, so dragging the bar before anything
            // has played does not seek.
            seekTrack.setOnSeekBarChangeListener(this);

            startProgressUpdates();
        }
    }


    public void startProgressUpdates() {
        // The first tick comes after 100 ms; later ticks are posted by the task itself.
        handler.postDelayed(progressTask, 100);
    }

    /**
     * Types 0 to 3 page through getTracks, each placing the query in a different one of its four
     * filter slots, while type 5 asks getTracksById for the query in one request. Results are
     * appended to loadedTracks and the list adapter is refreshed.
     */
    void loadTracks(final int type, String query) {
        // Advance to the next page; the offset starts at -10 so the first page is 0
        pageOffset = pageOffset + pageLimit;

        switch (type) {
            case 5:
                loadCall = apiService.getTracksById(query);
                break;
            case 0:
                loadCall = apiService.getTracks(pageOffset, pageLimit, null, query, null, null);
                break;
            case 1:
                loadCall = apiService.getTracks(pageOffset, pageLimit, null, null, query, null);
                break;
            case 2:
                loadCall = apiService.getTracks(pageOffset, pageLimit, null, null, null, query);
                break;
            case 3:
                loadCall = apiService.getTracks(pageOffset, pageLimit, query, null, null, null);
                break;
        }

        // The runnable executes on the calling thread because run is called directly; enqueue is
        // what makes the request asynchronous.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadCall.enqueue(new Callback<ArrayList<Track>>() {

                    @Override
                    public void onResponse(retrofit2.Call<ArrayList<Track>> call, Response<ArrayList<Track>>
                            response) {
                        // A response without a body adds no rows, but the adapter is still
                        // notified.
                        if (response.body() != null) {
                            for (int i = 0; i < response.body().size(); i++) {
                                loadedTracks.add(response.body().get(i));
                            }
                        }

                        // The adapter is notified on the main thread, whatever thread delivered
                        // the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trackAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFailure(retrofit2.Call<ArrayList<Track>> call, Throwable t) {
                    }
                });
            }
        }).run();
    }


}
