/*
 * Loads the feedback questions stored for one company from a content provider and hands them to
 * registered listeners. fetchQuestionsByCompanyId queries on the background poster, converts the
 * rows with extractFeedbackQuestionModelFromCursor, closes the cursor and posts the list to the
 * main thread, where notifyQuestionsFetched calls each listener. Results are not returned to the
 * caller, so a listener has to be registered before fetching to receive them.
 */
package in.sollevex.talkingcar.Managers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import in.sollevex.talkingcar.Models.FeedbackQuestionModel;
import in.sollevex.talkingcar.Providers.DataDescriptor;
import in.sollevex.talkingcar.Utilities.BackgroundThreadPoster;
import in.sollevex.talkingcar.Utilities.MainThreadPoster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FeedBackQuestionsManager {

    private static final String TAG = "FBQMANAGER";
    private static final Uri FEEDBACK_CONTENT_URI = DataDescriptor.FeedbackQuestions.CONTENT_URI;

    /**
     * A concurrent map-backed set: nulls are filtered out in registerListener, and iteration on
     * the main thread tolerates changes made from other threads.
     */
    private Set<QuestionFetchListener> mListeners = Collections.newSetFromMap(new ConcurrentHashMap<QuestionFetchListener, Boolean>(1));
    private ContentResolver mContentResolver;
    private final MainThreadPoster mMainThreadPoster;
    private final BackgroundThreadPoster mBackgroundThreadPoster;

    public FeedBackQuestionsManager(ContentResolver contentResolver, MainThreadPoster mainThreadPoster, BackgroundThreadPoster backgroundThreadPoster) {
        mContentResolver = contentResolver;
        mMainThreadPoster = mainThreadPoster;
        mBackgroundThreadPoster = backgroundThreadPoster;
    }

    public interface QuestionFetchListener {
        void onQuestionsFetched(List<FeedbackQuestionModel> questions);
    }

    public void registerListener(QuestionFetchListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void unregisterListener(QuestionFetchListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Matches comp_id against the id passed as a string argument. Listeners are notified even when
     * nothing matches, with an empty list, so each fetch produces one round of callbacks.
     */
    public void fetchQuestionsByCompanyId(final int id) {
        mBackgroundThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                Cursor c = mContentResolver.query(FEEDBACK_CONTENT_URI, null,
                        "comp_id = ? ",
                        new String[]{String.valueOf(id)},
                        null);
                // The list is built before the cursor is closed, since the models are copied out
                // of it.
                List<FeedbackQuestionModel> models = extractFeedbackQuestionModelFromCursor(c);
                if(c != null){
                    c.close();
                }
                notifyQuestionsFetched(models);
            }
        });
    }

    /**
     * Reads from the first row wherever the cursor stands, so the list follows the query's row
     * order. A null or empty cursor gives an empty list, never null. The cursor is left open for
     * the caller to close, and the question_id column fills the model's id.
     */
    public List<FeedbackQuestionModel> extractFeedbackQuestionModelFromCursor(Cursor cursor) {
        List<FeedbackQuestionModel> list;
        if (cursor != null && cursor.moveToFirst()) {
            list = new ArrayList<FeedbackQuestionModel>(cursor.getCount());
            do {
                FeedbackQuestionModel model = new FeedbackQuestionModel();
                model.id = cursor.getInt(cursor.getColumnIndex("question_id"));
                model.company_id = cursor.getInt(cursor.getColumnIndex("comp_id"));
                model.question = cursor.getString(cursor.getColumnIndex("question"));
                model.status = cursor.getInt(cursor.getColumnIndex("status"));
                model.answer1 = cursor.getString(cursor.getColumnIndex("answer1"));
                model.answer2 = cursor.getString(cursor.getColumnIndex("answer2"));
                model.answer3 = cursor.getString(cursor.getColumnIndex("answer3"));
                model.answer4 = cursor.getString(cursor.getColumnIndex("answer4"));
                model.answer5 = cursor.getString(cursor.getColumnIndex("answer5"));
                list.add(model);
            } while (cursor.moveToNext());
        } else {
            list = new ArrayList<FeedbackQuestionModel>(0);
        }
        return list;
    }

    /**
     * Every listener receives the same list instance.
     */
    private void notifyQuestionsFetched(final List<FeedbackQuestionModel> questionModels) {
        mMainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                for (QuestionFetchListener listener : mListeners) {
                    listener.onQuestionsFetched(questionModels);
                }
            }
        });
    }

}
