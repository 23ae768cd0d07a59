/*
 * Lists songs in one of two modes chosen by a boolean intent extra: a queue mode showing
 * MediaPlayerService's current list, and a library mode showing songs read from device storage.
 * Loading starts only once the service bound in onStart connects, and library loading first asks
 * for storage permission. In queue mode a tap returns that song. In library mode taps toggle
 * selection, and the Done menu item makes the selection the service's playlist and returns its
 * first song. The chosen song goes back to the caller as a Parceler-wrapped extra on the launch
 * intent.
 */
package com.fenvara.ipark.activity;

import android.Manifest;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import au.com.zalrano.lib.adapter.BaseRecyclerAdapter;
import au.com.zalrano.lib.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvara.ipark.R;
import com.fenvara.ipark.activity.base.BaseActivity;
import com.fenvara.ipark.adapter.SongAdapter;
import com.fenvara.ipark.model.Song;
import com.fenvara.ipark.service.MediaPlayerService;
import com.fenvara.ipark.util.UtilHelper;
import com.fenvara.ipark.util.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import timber.log.Timber;

public class SongListActivity extends BaseActivity implements BaseRecyclerAdapter.OnItemClickListener<Song> {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.screen_title)
    TextView tvTitle;

    private SongAdapter adapter;
    private List<Song> songList = new ArrayList<>();

    /**
     * True for queue mode. It is read once in init, before the adapter or the menu is created, and
     * both depend on it.
     */
    private boolean songQueue;

    private MediaPlayerService mediaPlayerService;
    private Intent mediaPlayerServiceIntent;
    private boolean serviceConnected;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_list);
        ButterKnife.bind(this);

        init();

        setTheme();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Queue mode gets no options menu, so Done and search exist only in library mode.
        if (!songQueue) {
            getMenuInflater().inflate(R.menu.song_list, menu);


            MenuItem searchItem = menu.findItem(R.id.menu_search);
            SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

            SearchView searchView = null;
            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                searchView.setQueryHint(getString(R.string.search));

                searchView.setOnSearchClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Timber.d("search clicked");
                        tvTitle.setVisibility(View.GONE);
                    }
                });
                // Returning false lets the SearchView run its own close handling after the title
                // is shown again.
                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        Timber.d("close clicked");
                        tvTitle.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
                // Submitting and every keystroke both refilter the adapter, so the list narrows as
                // the user types.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        adapter.getFilter().filter(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        adapter.getFilter().filter(newText);
                        return true;
                    }
                });
            }

            // mutate gives each menu icon its own drawable state, so changes to it do not reach
            // other users of the same drawable.
            for (int i = 0; i < menu
                    .size(); i++) {
                Drawable drawable = menu.getItem(i).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Search is consumed here with no action beyond what the SearchView itself does; unknown
        // items go to the base class.
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_done:
                onSongSelectionDone();
                break;
            case R.id.menu_search:
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, but the null check binds only once per
        // activity instance, matching the single unbind in onDestroy.
        if (mediaPlayerServiceIntent == null) {
            mediaPlayerServiceIntent = new Intent(this, MediaPlayerService.class);
            bindService(mediaPlayerServiceIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(musicConnection);
    }

    private void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String screenTitle = getIntent().getStringExtra("extra screen title");
        songQueue = getIntent().getBooleanExtra("extra is song queue", false);

        tvTitle.setText(screenTitle);

        RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(getAdapter());
        recyclerView.setHasFixedSize(true);
    }

    private void setTheme() {
    }

    private SongAdapter getAdapter() {
        if (adapter == null) {
            // Created once, and songQueue must already be set, since the adapter is built for one
            // mode.
            adapter = new SongAdapter(songQueue);
            adapter.setItems(getSongList());
            adapter.setOnItemClickListener(this);
        }
        return adapter;
    }

    /**
     * In library mode a tap flips the song's selected flag and redraws only that row. Long clicks
     * are treated the same as short ones.
     */
    @Override
    public void onItemClick(View view, Song song, boolean longClick) {
        if (songQueue) {
            setSongToPlay(song);
        } else {
            int index = getAdapter().getPosition(song);
            song.setSelected(!song.isSelected());
            getAdapter().notifyItemChanged(index);
        }
    }

    /**
     * Done does nothing in queue mode. With at least one selected song, the service's playlist is
     * replaced by the selection in list order and the first selected song is returned. For
     * example, picking the 3rd and 7th songs queues both and starts with the 3rd.
     */
    private void onSongSelectionDone() {
        if (!songQueue) {
            List<Song> selectedList = new ArrayList<>();
            for (Song song : getAdapter().getItems()) {
                if (song.isSelected()) {
                    selectedList.add(song);
                }
            }
            // Before the service is bound nothing is listed, so the empty selection just closes.
            if (mediaPlayerService != null) {
                mediaPlayerService.setPlayList(selectedList);
            }
            // An empty selection closes without setting a result, so the caller sees
            // RESULT_CANCELED.
            if (selectedList.size() == 0) {
                finish();
            } else {
                setSongToPlay(selectedList.get(0));
            }
        }
    }

    /**
     * The song is wrapped right away, but the result is set and the screen finished 150 ms later
     * on mHandler. The intent that launched this screen is reused as the result intent.
     */
    private void setSongToPlay(Song song) {
        final Parcelable parcel = Parcels.wrap(song);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                intent.putExtra("extra song", parcel);
                setResult(RESULT_OK, intent);
                finish();
            }
        }, 150);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1003 matches the request made in retrieveSongList. A grant retries loading; a
        // denial closes the screen, since the library cannot be read.
        switch (requestCode) {
            case 1003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Timber.i("permission granted");
                    retrieveSongList();
                } else {
                    Timber.i("permission denied");
                    finish();
                }
                break;
        }
    }

    private List<Song> getSongList() {
        // songList starts non-null; this check only recreates it if it has been cleared.
        if (songList == null) {
            songList = new ArrayList<>();
        }
        return songList;
    }

    /**
     * Adds the service's current queue to the list returned by getSongList and asks the adapter to
     * redraw. If the service or its list is null, the screen stays empty.
     */
    private void retrieveSongQueue() {
        if (mediaPlayerService != null && mediaPlayerService.getList() != null) {
            getSongList().addAll(mediaPlayerService.getList());
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Called from onServiceConnected and again after a grant, so the permission check runs each
     * time before the background load starts.
     */
    private void retrieveSongList() {
        Timber.d("retrieveSongList()");
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (!Utils.isAppPermissionGranted(permission)) {
            Utils.requestAppPermission(this, new String[]{permission}, 1003);
        } else {
            new RetrieveAllSongs().execute(new ArrayList<Song>());
        }
    }

    /**
     * Chooses what to load once the service is available, so loading never starts before
     * mediaPlayerService is set.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Timber.d("onServiceConnected(name: %s)", name);
            MediaPlayerService.ServiceBinder binder = (MediaPlayerService.ServiceBinder) service;
            mediaPlayerService = binder.getService();

            if (songQueue) {
                retrieveSongQueue();
            } else {
                retrieveSongList();
            }
            serviceConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Timber.w("onServiceDisconnected(name: %s)", name);
            serviceConnected = false;
        }
    };

    /**
     * Loads songs off the main thread. The first parameter goes to UtilHelper.getAllSongs, and
     * retrieveSongList always supplies a new empty list for it.
     */
    private class RetrieveAllSongs extends AsyncTask<List<Song>, Void, List<Song>> {

        @Override
        protected List<Song> doInBackground(List<Song>... params) {
            List<Song> existing = null;
            if (params != null && params.length > 0) {
                existing = params[0];
            }
            return UtilHelper.getAllSongs(SongListActivity.this, existing);
        }

        @Override
        protected void onPostExecute(List<Song> songs) {
            super.onPostExecute(songs);
            // Inserting at positions 0..n-1 puts the loaded songs at the top in their loaded
            // order, ahead of anything already in the adapter.
            for (int i = 0; i < songs.size(); i++) {
                getAdapter().add(i, songs.get(i));
            }
        }
    }
}
