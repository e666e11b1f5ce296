/*
 * Shows a leaderboard in two forms: local scores for the selected mode, taken straight from the
 * controller, or global daily and history boards fetched one page at a time on background threads.
 * Mode buttons or the spinner and the board tabs update _mode and _board, then redraw through
 * showBoard, showList or queryScore. SubmitScoreThread and QueryScoreThread each post a result
 * code to _handler, which hides the progress bar and either rebuilds the list with showGlobalList
 * or falls back to the local board. The adapter reads _scores, _offset, _preLineCount and
 * _nextLineCount from the activity, and onCreate must wire the views before any other method runs.
 */
package com.ui.api.scoreclient.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ui.api.scoreclient.R;
import com.ui.api.scoreclient.controller.ScoresController;
import com.ui.api.scoreclient.model.Mode;
import com.ui.api.scoreclient.model.Score;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HighScoresActivity extends Activity implements View.OnClickListener {

  /**
   * Its row count comes from the activity's fields rather than its own list, but getItem reads the
   * list passed to the constructor. Both callers pass the same _scores, so the two stay in step.
   */
  private class ScoresAdapter extends ArrayAdapter<Score> {
    
    /**
     * Looked up once per adapter and used to stripe score rows alternately.
     */
    private int grayColor;
    private int whiteColor;
    
    public ScoresAdapter(Context context, int textViewResourceId, List<Score> scores) {
      super(context, textViewResourceId, scores);
      Resources res = getResources();
      grayColor = res.getColor(R.color.gray);
      whiteColor = res.getColor(R.color.white);
    }

    @Override
    public int getCount() {
      // The list has one optional paging row before the scores and one after, each counted only
      // when showGlobalList set _preLineCount or _nextLineCount to 1. A null list gives zero
      // rows, so getView is never reached with _scores unset.
      return (_scores == null) ? 0 : _preLineCount + _scores.size() + _nextLineCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      TextView rank;
      TextView name;
      TextView score;
      ImageView medal;
      
      // Header row: page_icon and page_tip carry tag 0 (previous page) and top_icon and top_tip
      // carry tag 2 (first page), all handled by _listener. This row is inflated fresh each time
      // and never reuses convertView.
      if(position < _preLineCount) {
        convertView = getLayoutInflater().inflate(R.layout.main, null);

        ImageView iv = (ImageView)convertView.findViewById(R.id.page_icon);
        iv.setImageResource(R.drawable.icon);
        iv.setTag(0);
        iv.setOnClickListener(_listener);

        TextView tv = (TextView)convertView.findViewById(R.id.page_tip);
        tv.setText(R.string.app_name);
        tv.setTag(0);
        tv.setOnClickListener(_listener);
        
        iv = (ImageView)convertView.findViewById(R.id.top_icon);
        iv.setTag(2);
        iv.setOnClickListener(_listener);
        
        tv = (TextView)convertView.findViewById(R.id.top_tip);
        tv.setTag(2);
        tv.setOnClickListener(_listener);
      } else if(position >= (_preLineCount + _scores.size()) ) {
        convertView = getLayoutInflater().inflate(R.layout.main, null);
        
        ImageView iv = (ImageView)convertView.findViewById(R.id.page_icon);
        iv.setImageResource(R.drawable.icon);
        iv.setTag(1);
        iv.setOnClickListener(_listener);
        
        TextView tv = (TextView)convertView.findViewById(R.id.page_tip);
        tv.setText(R.string.app_name);
        tv.setTag(1);
        tv.setOnClickListener(_listener);
        
        iv = (ImageView)convertView.findViewById(R.id.top_icon);
        iv.setTag(2);
        iv.setOnClickListener(_listener);
        
        tv = (TextView)convertView.findViewById(R.id.top_tip);
        tv.setTag(2);
        tv.setOnClickListener(_listener);
      } else {
        if(convertView == null || convertView.getId() != R.layout.main) {
          convertView = getLayoutInflater().inflate(R.layout.main, null);
        }
        // Score rows are shifted down by the header row. With _preLineCount 1, list position 1
        // maps to score index 0.
        Score scoreObj = getItem(position - _preLineCount);
        rank = (TextView)convertView.findViewById(R.id.score_rank);
        name = (TextView)convertView.findViewById(R.id.player_name);
        score = (TextView)convertView.findViewById(R.id.score_info);
        medal = (ImageView)convertView.findViewById(R.id.medal);
        rank.setText(String.valueOf(scoreObj.getRank()), null);
        name.setText(scoreObj.getUserName(), null);
        // Score type 1 shows the raw double; any other type truncates it with an int cast, so 12.7
        // is shown as 12.
        if(_scoreType == 1) {
          score.setText(String.valueOf(scoreObj.getScore()), null);
        } else {
          score.setText(String.valueOf((int)scoreObj.getScore()), null);
        }
        // Striping uses the score index, not the list position, so the first score is gray whether
        // or not a header row comes before it.
        if((position - _preLineCount) % 2 == 0) {
          convertView.setBackgroundColor(grayColor);
        } else {
          convertView.setBackgroundColor(whiteColor);
        }
        // Medals go on the first three score indexes only when the list starts at the top: on the
        // local board, or on a global page whose _offset is 0.
        if(_board == HighScoresActivity.BOARD_LOCAL || _offset == 0) {
          switch(position - _preLineCount) {
          case 0:
            medal.setImageResource(R.drawable.icon);
            medal.setVisibility(View.VISIBLE);
            break;
          case 1:
            medal.setImageResource(R.drawable.icon);
            medal.setVisibility(View.VISIBLE);
            break;
          case 2:
            medal.setImageResource(R.drawable.icon);
            medal.setVisibility(View.VISIBLE);
            break;
          default:
            // The medal is hidden explicitly because a reused convertView may still show the medal
            // from an earlier top-three row.
            medal.setVisibility(View.GONE);
            break;
          }
        } else {
          medal.setVisibility(View.GONE);
        }
      }
      return convertView;
    }

  }

  /**
   * MODE and BOARD also serve as keys in the saved-state bundle, in onSaveInstanceState and
   * onCreate.
   */
  public static final String MODE = "mode"; //default mode to show 
  public static final String SUBMIT = "submit"; //the score is just submitted, need to show dialog on failure 
  public static final String SCORE = "score"; //the score to submit 
  public static final String GLOBAL = "global"; //open the global scores 
  public static final String BOARD = "board"; //select which board to show 
  
  /**
   * Board values double as indexes into _boardBtns.
   */
  public static final int BOARD_LOCAL = 0;
  public static final int BOARD_DAILY = 1;
  public static final int BOARD_HISTORY = 2;
  public static final int BOARD_BTNS_COUNT = 3;
  public static final int MAX_MODE_BTNS = 6;

  private static final int DIALOG_SUBMIT_FAILED = 1;

  
  
  private Button[] _modeBtns = new Button[MAX_MODE_BTNS];
  private int _modesCount = 0; //count of modes
  /**
   * Number of mode buttons the layout offers. onCreate lowers it to 3 when the fourth button is
   * absent, and a mode count above it switches to the spinner.
   */
  private int _modesBtnsCount = MAX_MODE_BTNS;
  
  private Button[] _boardBtns = new Button[BOARD_BTNS_COUNT]; // 0 is local scores, 1 is daily scores, 2 is history scores
  /**
   * Read by QueryScoreThread when it runs and passed to the controller's query. The showme click
   * sets it, and every paging, first-page or board reload clears it.
   */
  boolean _showme = false;

  private boolean _noScore = false;
  /**
   * Index of the first global score on screen. The paging listener moves it by _count, and
   * showGlobalList overwrites it with the offset the controller reports.
   */
  int _offset = 0;
  int _count = 20;
  /**
   * Total global scores reported by the controller; showGlobalList compares it with _offset +
   * _count to decide whether a next-page row exists.
   */
  private int _globalScoresCount = 0;

  private LinearLayout _showMeLayout;
  private LinearLayout _myScore;
  private ImageView _myScoreTip;
  private TextView _myNameNoScore;
  private TextView _noScoreTip;
  
  List<Score> _scores;
  private StandardScoreClientManager _manager;
  ScoresController _scoresController;
  int _scoreType;
  private ListView _leaderboardListView;
  private ScoresAdapter _adapter;

  Toast _toast;
  
  int _mode;
  double _score;
  int _board;
  
  /**
   * Paging handler for the header and footer rows, keyed by view tag. Each branch clears _showme,
   * sets the offset and queries with selection 1 for history and 0 otherwise. If a query is
   * already running, queryScore ignores the request.
   */
  View.OnClickListener _listener = new View.OnClickListener() {

    public void onClick(View v) {
      Integer obj = (Integer)v.getTag();
      if(obj != null) {
        switch(obj) {
        case 0:
          _showme = false;
          _offset -= _count;
          // Clamp for the previous page: with _offset 10 and _count 20, the offset falls to -10
          // and is reset to 0.
          if(_offset < 0) {
            _offset = 0;
          }
          if(_board == BOARD_HISTORY) {
            queryScore(_offset, _count, 1);
          } else{
            queryScore(_offset, _count, 0);
          }
          break;
        case 1:
          _showme = false;
          _offset += _count;
          if(_board == BOARD_HISTORY) {
            queryScore(_offset, _count, 1);
          } else{
            queryScore(_offset, _count, 0);
          }
          break;
        case 2:
              _showme = false;
              _offset = 0;
              if(_board == BOARD_HISTORY) {
                queryScore(_offset, _count, 1);
              } else{
                queryScore(_offset, _count, 0);
              }
              break;
        default:
          break;
        }
      }
    }
    
  };
  
  
  /**
   * Each is 0 or 1. showGlobalList sets them from the paging state, showList resets both to 0, and
   * the adapter adds them to its row count.
   */
  int _preLineCount = 0;
  int _nextLineCount = 0;
  
  /**
   * A no-argument Handler binds to the looper of the thread that creates it, here the one building
   * the activity. The worker threads post result codes here so all view updates happen on that
   * thread.
   */
  Handler _handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      // Every result code hides the progress bar, whichever thread sent it.
      showProgress(false);
      switch (msg.what) {
      case ScoresController.RESULT_DONE:
        showGlobalList();
        break;
      case ScoresController.RESULT_SUBMIT_FAILED:
        try {
          showDialog(DIALOG_SUBMIT_FAILED);
        } catch (Exception e) {
          //the dialog is skipped if it cannot be shown
        }
        break;
      case ScoresController.RESULT_QUERY_FAILED:
        // The toast is built once and reused on later query failures. After showing it, the screen
        // falls back to the local board for the current mode.
        if(_toast == null) {
          _toast = Toast.makeText(getApplicationContext(), R.string.app_name, Toast.LENGTH_LONG);
          _toast.setGravity(Gravity.CENTER, 0, 0);
        }
        _toast.show();
        _board = BOARD_LOCAL;
        selectBoard(_board);
        showList(_mode);
        break;
      // Result codes 2 and 4 are handled like RESULT_DONE, rebuilding the list from the
      // controller's current global data.
      case 2:
      case 4:
        showGlobalList();
        break;
      default:
        break;
      }
    }
  };
  
  /**
   * Non-null while a submit is in flight. The thread clears it just before posting its result.
   */
  SubmitScoreThread _submitScoreThread = null;
  
  /**
   * A second call is dropped while a submit is running. The failure dialog's retry button also
   * comes through here.
   */
  final void submitScore(double score, int mode) {
    if(_submitScoreThread == null) {
      showProgress(true);
      _submitScoreThread = new SubmitScoreThread(score, mode);
      _submitScoreThread.start();
    }
  }
  
  QueryScoreThread _queryScoreThread = null;
  
  /**
   * selection is 1 for the history board and 0 otherwise, and QueryScoreThread receives it as its
   * board. A call made while a query is running is dropped without notice.
   */
  final void queryScore(int start, int count, int selection) {
    if(_queryScoreThread == null) {
      showProgress(true);
      _queryScoreThread = new QueryScoreThread(start, count, selection);
      _queryScoreThread.start();
    }
  }
  
  public void onClick(View v) {
    // Every click is ignored while either thread runs, so mode and board cannot change under a
    // request in flight. Each mode button maps to the index of its slot in _modeBtns.
    if(_submitScoreThread == null && _queryScoreThread == null) {
        if(v.getId() == R.id.mode_A_btn) {
          if(_mode != 0) {
            _mode = 0;
            selectMode(_mode);
            onModeChanged();
          }
          return;
        } else if(v.getId() == R.id.mode_B_btn) {
          if(_mode != 1) {
            _mode = 1;
            selectMode(_mode);
            onModeChanged();
          }
          return;
        } else if(v.getId() == R.id.mode_C_btn) {
          if(_mode != 2) {
            _mode = 2;
            selectMode(_mode);
            onModeChanged();
          }
          return;
        } else if(v.getId() == R.id.mode_D_btn) {
          if(_mode != 3) {
            _mode = 3;
            selectMode(_mode);
            onModeChanged();
          }
          return;
        } else if(v.getId() == R.id.mode_E_btn) {
          if(_mode != 4) {
            _mode = 4;
            selectMode(_mode);
            onModeChanged();
          }
          return;
        } else if(v.getId() == R.id.mode_F_btn) {
          if(_mode != 5) {
            _mode = 5;
            selectMode(_mode);
            onModeChanged();
          }
          return;
        } else if(v.getId() == R.id.local_highscores) {
          if(_board != BOARD_LOCAL) {
            _board = BOARD_LOCAL;
            selectBoard(_board);
            showList(_mode);
          }
          return;
        } else if(v.getId() == R.id.daily_highscores) {
          if(_board != BOARD_DAILY) {
            _board = BOARD_DAILY;
            selectBoard(_board);
            showBoard();
          }
          return;
        } else if(v.getId() == R.id.history_highscores) {
          if(_board != BOARD_HISTORY) {
            _board = BOARD_HISTORY;
            selectBoard(_board);
            showBoard();
          }
          return;
        } else if(v.getId() == R.id.showme) {
          // Only possible when showGlobalList found a global score for the user. It queries from
          // offset 0 with _showme set, and the offset actually displayed comes back from the
          // controller through showGlobalList.
          if(!_noScore) {
            _showme = true;
              if(_board == BOARD_HISTORY) {
                queryScore(0, _count, 1);
              } else{
                queryScore(0, _count, 0);
              }
          }
        }
    }
  }

  /**
   * Called from both the mode buttons and the spinner; it reloads whichever board is current for
   * the new mode.
   */
  final void onModeChanged() {
    showBoard();
  }

  /**
   * The local board shows its list; the daily and history boards query their first page.
   */
  final void showBoard() {
    if(_board == BOARD_LOCAL) {
      showList(_mode);
    } else {
      // A board or mode switch always starts the global list at its first page, without the
      // show-me flag.
      _showme = false;
      _offset = 0;
      queryScore(_offset, _count, _board == BOARD_HISTORY ? 1 : 0);
    }
  }
  
  final void showProgress(boolean show) {
    // The bar is looked up on every call. Callers run on the UI thread: click handlers, onCreate
    // and _handler.
    ProgressBar progress = (ProgressBar)findViewById(R.id.network_progress);
    if(show) {
      progress.setVisibility(View.VISIBLE);
    } else {
      progress.setVisibility(View.GONE);
    }
  }

  
  /**
   * Gives each of the three tabs a background chosen by whether it is the selected index and
   * whether it is the local, history or daily tab.
   */
  final void selectBoard(int board) {
    for(int i = 0; i < BOARD_BTNS_COUNT; i++) {
      if(i == board) {
        if(i == BOARD_LOCAL) {
          _boardBtns[i].setBackgroundResource(R.drawable.icon);
        } else if(i == BOARD_HISTORY) {
          _boardBtns[i].setBackgroundResource(R.drawable.icon);
        } else {
          _boardBtns[i].setBackgroundResource(R.drawable.icon);
        }
      } else {
        if(i == BOARD_LOCAL) {
          _boardBtns[i].setBackgroundResource(R.drawable.icon);
        } else if(i == BOARD_HISTORY) {
          _boardBtns[i].setBackgroundResource(R.drawable.icon);
        } else {
          _boardBtns[i].setBackgroundResource(R.drawable.icon);
        }
      }
    }
  }

  private void selectMode(int mode) {
    Resources res = getResources();
    int selectedColor = res.getColor(R.color.white);
    int normalColor = res.getColor(R.color.black);
    int selectedShadow = res.getColor(R.color.white_text_shadow);
    int normalShadow = res.getColor(R.color.black_text_shadow);
    // Only the first _modesCount buttons are restyled. The selected one gets white text and shadow
    // and the rest black. A mode at or above _modesCount leaves no button marked.
    for(int i = 0; i < _modesCount; i++) {
      if(i == mode) {
        _modeBtns[i].setBackgroundResource(R.drawable.icon);
        _modeBtns[i].setTextColor(selectedColor);
        _modeBtns[i].setShadowLayer(1, 1, 1, selectedShadow);
      } else {
        _modeBtns[i].setBackgroundResource(R.drawable.icon);
        _modeBtns[i].setTextColor(normalColor);
        _modeBtns[i].setShadowLayer(1, 1, 1, normalShadow);
      }
    }
  }

  /**
   * Rebuilds the list from the controller's latest global page and adopts its offset and total.
   * Example with _count 20: offset 20 and total 45 give a header row (20 > 0) and a footer row (40
   * < 45); offset 40 gives a header but no footer, since 60 is not below 45.
   */
  final void showGlobalList() {
    _scores = _scoresController.getGlobalScores();
    _adapter = new ScoresAdapter(this, R.layout.main, _scores);
    _leaderboardListView.setAdapter(_adapter);
    _offset = _scoresController.getGlobalScoreOffset();
    _globalScoresCount = _scoresController.getGlobalScoresCount();
    _preLineCount = _offset > 0 ? 1 : 0;
    _nextLineCount = (_offset + _count) < _globalScoresCount ? 1 : 0;
    // With a global score for the user, the panel shows rank, name and score. Otherwise it shows
    // the local user name with the no-score tip and sets _noScore, which disables the showme
    // click.
    Score myScore = _scoresController.getMyGlobalScore();
    if(myScore != null) {
      _noScore = false;
      _showMeLayout.setVisibility(View.VISIBLE);
      _myScoreTip.setVisibility(View.VISIBLE);
      _myScore.setVisibility(View.VISIBLE);
      _myNameNoScore.setVisibility(View.GONE);
      _noScoreTip.setVisibility(View.GONE);
      TextView rankText = (TextView)findViewById(R.id.my_score_rank);
      TextView nameText = (TextView)findViewById(R.id.my_name);
      TextView scoreText = (TextView)findViewById(R.id.my_score);
      rankText.setText(String.valueOf(myScore.getRank()), null);
      nameText.setText(myScore.getUserName(), null);
      if(_scoreType == 1) {
        scoreText.setText(String.valueOf(myScore.getScore()), null);
      } else {
        scoreText.setText(String.valueOf((int)myScore.getScore()), null);
      }
      } else {
        _noScore = true;
        _showMeLayout.setVisibility(View.VISIBLE);
        _myScoreTip.setVisibility(View.GONE);
        _myScore.setVisibility(View.GONE);
        _myNameNoScore.setVisibility(View.VISIBLE);
        _noScoreTip.setVisibility(View.VISIBLE);
        _myNameNoScore.setText(ScoreClientManagerSingleton.get().getLocalUserName());
      }
  }
  
  /**
   * The local board has no paging rows and no show-me panel, so both counts are zeroed and the
   * panel hidden before the adapter is built.
   */
  final void showList(int mode) {
    _preLineCount = 0;
    _nextLineCount = 0;
    _showMeLayout.setVisibility(View.GONE);
    _scores = _scoresController.getScores(mode);
    _adapter = new ScoresAdapter(this, R.layout.main, _scores);
    _leaderboardListView.setAdapter(_adapter);
  }
  
  /**
   * Order matters here: views are looked up first, then the manager and controller, then the
   * intent and saved state settle _mode and _board, then the mode controls are built, and only
   * then is the first list shown.
   */
  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    setContentView(R.layout.main);
    _leaderboardListView = (ListView)findViewById(R.id.highscores_list);
    _modeBtns[0] = (Button)findViewById(R.id.mode_A_btn);
    _modeBtns[1] = (Button)findViewById(R.id.mode_B_btn);
    _modeBtns[2] = (Button)findViewById(R.id.mode_C_btn);
    _modeBtns[3] = (Button)findViewById(R.id.mode_D_btn);
    _modeBtns[4] = (Button)findViewById(R.id.mode_E_btn);
    _modeBtns[5] = (Button)findViewById(R.id.mode_F_btn);
    _boardBtns[BOARD_LOCAL] = (Button)findViewById(R.id.local_highscores);
    _boardBtns[BOARD_DAILY] = (Button)findViewById(R.id.daily_highscores);
    _boardBtns[BOARD_HISTORY] = (Button)findViewById(R.id.history_highscores);
    
    _showMeLayout = (LinearLayout)findViewById(R.id.showme);
    _showMeLayout.setOnClickListener(this);
    _myScoreTip = (ImageView)findViewById(R.id.my_score_tip);
    _myNameNoScore = (TextView)findViewById(R.id.my_name_no_score);
    _noScoreTip = (TextView)findViewById(R.id.no_score_tip);
    _myScore = (LinearLayout)findViewById(R.id.my_score_layout);
    
    // A missing fourth mode button means the layout offers three, so up to three modes fit on
    // buttons.
    if(_modeBtns[3] == null) {
      _modesBtnsCount = 3; //layout without the extra mode buttons
    }
    _manager = StandardScoreClientManager.cast(ScoreClientManagerSingleton.get());
    _scoresController = _manager.getScoresController();
    _scoreType = _scoresController.getScoreType();
    Theme theme = _manager.getTheme();
    if(theme != null) {
      LinearLayout highscores_layout = (LinearLayout)findViewById(R.id.highscores_layout);
      highscores_layout.setBackgroundColor(theme.getBackgroundColor());
    }
    GameInfo gameInfo = _manager.getGameInfo();
    TextView gameTitle = (TextView)findViewById(R.id.game_title);
    ImageView gameIcon = (ImageView)findViewById(R.id.game_icon);
    // The manager's game info supplies the title and an icon from the assets; an IOException is
    // printed and leaves the icon unset. Without game info, the application label and icon come
    // from the PackageManager.
    if(gameInfo != null) {
      try {
        gameTitle.setText(gameInfo.getGameTitle(), null);
        InputStream is = getAssets().open(gameInfo.getGameIconFileName());
        gameIcon.setImageBitmap(BitmapFactory.decodeStream(is));
        is.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      try {
        String pkName = this.getPackageName();
        PackageManager pm = this.getPackageManager();
        ApplicationInfo pAppInfo = getApplicationInfo();
        gameTitle.setText(pm.getApplicationLabel(pAppInfo));
        
        Drawable drawable = pm.getApplicationIcon(pkName);
        gameIcon.setImageDrawable(drawable);
      } catch (Exception e) {
        e.printStackTrace();
      }
      
    } 
    Intent intent = getIntent();
    _mode = intent.getIntExtra(MODE, 0);
    boolean submit = intent.getBooleanExtra(SUBMIT, false);
    _score = intent.getDoubleExtra(SCORE, 0);
    boolean global = intent.getBooleanExtra(GLOBAL, false);
    _board = intent.getIntExtra(BOARD, BOARD_LOCAL);
    // Saved state takes precedence over the intent, so a recreated activity keeps the mode and
    // board the user picked.
    if(state != null) {
      if(state.containsKey(MODE)) {
        _mode = state.getInt(MODE);
      }
      if(state.containsKey(BOARD)) {
        _board = state.getInt(BOARD);
      }
    }
    // A submit forces the daily board even over saved state.
    if(submit) {
      _board = HighScoresActivity.BOARD_DAILY;
    }
    // The board tabs are shown and wired only for submit or global launches. Otherwise their click
    // listeners are never set.
    if(submit || global) {
      findViewById(R.id.score_header).setVisibility(View.GONE);
      findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
      for(int i = 0; i < BOARD_BTNS_COUNT; i++) {
        _boardBtns[i].setOnClickListener(this);
      }
      selectBoard(_board);
    }

    List<Mode> modes = _scoresController.getModes();
    _modesCount = modes.size();
    LinearLayout mode_toggle = (LinearLayout)findViewById(R.id.mode_btns_layout);
    Spinner mode_spinner = (Spinner)findViewById(R.id.mode_spinner);
    // The spinner is used only when the layout has one and there are more modes than buttons. For
    // example, 5 modes with a three-button layout gives the spinner.
    if(mode_spinner != null && _modesCount > _modesBtnsCount) {
      mode_spinner.setVisibility(View.VISIBLE);
      mode_toggle.setVisibility(View.GONE);
      List<String> modeNames = new ArrayList<String>();
      for(int i = 0; i < _modesCount; i++) {
        modeNames.add(modes.get(i).getTitle());
      }
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, modeNames);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      mode_spinner.setAdapter(adapter);
      mode_spinner.setSelection(_mode);
      mode_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          // The inequality check means a selection callback reporting the mode already in effect
          // reloads nothing.
          if(_mode != position) {
            _mode = position;
            onModeChanged();
          }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
        
      });
    } else {
      // Buttons beyond the mode count are hidden. The null checks cover a layout that has only
      // three buttons.
      for(int i = _modesCount; i < _modesBtnsCount; i++) {
        if(_modeBtns[i] != null) {  
          _modeBtns[i].setVisibility(View.GONE);
        }
      }
      for(int i = 0; i < _modesCount; i++) {
        if(_modeBtns[i] != null) {
          _modeBtns[i].setText(modes.get(i).getTitle());
          _modeBtns[i].setOnClickListener(this);
        }
      }
      selectMode(_mode);
    }
    _offset = 0;
    // On submit, the controller's current global data is shown at once, then the submit thread
    // starts; its result reaches _handler, which redraws or offers a retry.
    if(submit)  {
      showGlobalList();
      submitScore(_score, _mode);
      _showme = true;
    } else if(global && _board != BOARD_LOCAL) {
      showGlobalList();
      _offset = 0; //showGlobalList took the offset of the last page the controller holds
      if(_board == BOARD_HISTORY) {
        queryScore(_offset, _count, 1);
      } else{
        queryScore(_offset, _count, 0);
      }
      _showme = false;
    } else {
      showList(_mode);
    }
    
    LinearLayout ad_layout = (LinearLayout)findViewById(R.id.ad_layout);
    // An ad is shown only when HighScoresHelper.AD is set and the layout has an ad container.
    if(HighScoresHelper.AD != null && ad_layout != null) { //check for ad
      HighScoresHelper.AD.showAdInScore(this, ad_layout);
    }
  }

  /**
   * Activity-managed dialogs are created once and then cached, so later failures reuse this
   * dialog. Its buttons read _score and _mode at click time.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
    case DIALOG_SUBMIT_FAILED:
      
      dialog = new AlertDialog.Builder(this).setMessage(R.string.app_name).setPositiveButton(R.string.app_name,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              // Retries with the same score and mode; submitScore drops the retry if a submit is
              // still running.
              submitScore(_score, _mode);
            }
          }).setNegativeButton(R.string.app_name,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
              // Giving up falls back to the local board for the current mode.
              _board = BOARD_LOCAL;
              selectBoard(_board);
              showList(_mode);
            }
          }).create();
      break;

    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
    case KeyEvent.KEYCODE_SEARCH:
    case KeyEvent.KEYCODE_MENU:
      //menu and search keys are consumed
      return true;
    default:
      return super.onKeyDown(keyCode, event);
    }
  }

  /**
   * Only mode and board are saved. The global page offset is not, so a recreated activity starts
   * from the first page or the local list, as onCreate decides.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putInt(MODE, _mode);
    outState.putInt(BOARD, _board);
    super.onSaveInstanceState(outState);
  }
  
  /**
   * Runs the submit through the singleton manager with 0 as its third argument. The result code
   * becomes msg.what for _handler.
   */
  class SubmitScoreThread extends Thread {
    double score;
    int mode;
    
    SubmitScoreThread(double score, int mode) {
      this.score = score;
      this.mode = mode;
    }

    public void run() {
      int ret = ScoreClientManagerSingleton.get().submitScore(score, mode, 0);
      // The field is cleared before posting, so by the time _handler runs, a retry from the
      // failure dialog can start a new thread.
      _submitScoreThread = null;
      _handler.sendEmptyMessage(ret);
    }
    
  }
  
  /**
   * offset, count and board are fixed at construction, but _mode and _showme are read from the
   * activity when run executes.
   */
  class QueryScoreThread extends Thread {
    int offset;
    int count;
    int board;
    
    QueryScoreThread(int offset, int count, int board) {
      this.offset = offset;
      this.count = count;
      this.board = board;
    }

    public void run() {
      int ret = _scoresController.queryScore(_mode, offset, count, _showme, board);
      // The field is cleared before posting so that the next queryScore call, such as a paging
      // click after the redraw, is accepted.
      _queryScoreThread = null;
      _handler.sendEmptyMessage(ret);
    }
    
  }
}
