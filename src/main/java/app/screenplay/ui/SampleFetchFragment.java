/*
 * When its view is created, this fragment starts an asynchronous OkHttp GET for a fixed text URL.
 * On start, it gives the nested AppNavFragment the hosting MainActivity and selects the news item.
 */
package app.screenplay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veltetor.mobile.comicbookscriptwriter.MainActivity;
import com.veltetor.mobile.comicbookscriptwriter.R;
import com.veltetor.mobile.comicbookscriptwriter.view.AppNavFragment;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SampleFetchFragment extends Fragment {

	/**
	 * One client per fragment instance, reused by every fetch this fragment starts.
	 */
	OkHttpClient client = new OkHttpClient();

	private void fetchSampleText() {

		Request request = new Request.Builder().url("http://sample-text.example/helloworld.txt").build();

		// enqueue runs the call on OkHttp's own threads, so the callbacks below do not run on the
		// main thread.
		client.newCall(request).enqueue(new Callback() {
			@Override public void onFailure(Call call, IOException e) {

			}

			@Override public void onResponse(Call call, Response response) {
				// Try-with-resources closes the body on every path, including the early return for
				// a status outside 200 to 299.
				try (ResponseBody responseBody = response.body()) {
					if (!response.isSuccessful()) {
						return;
					}
					responseBody.string();
				} catch (IOException e) {
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_fetch_sample, container, false);
		// A new request starts each time the view is created, not only once per fragment.
		fetchSampleText();
		return view;
	}	
	
	@Override
	public void onStart() {
		
		super.onStart();

	    AppNavFragment navFragment = (AppNavFragment) getChildFragmentManager().findFragmentById(R.id.fragment_app_nav);		
		// The cast throws if the host activity is not a MainActivity.
		navFragment.setMainActivity((MainActivity) getActivity());	
		navFragment.selectItem(R.id.screen_news);
	}
}
