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

import n6.A_2;
import n6.d_2;
import n6.e_2;
import n6.u_2;
import n6.x_2;
import n6.z_2;

public class SampleFetchFragment extends Fragment {

	u_2 client = new u_2();

	/**
	 * Called from onCreateView, so one request goes out each time the view is created.
	 */
	private void fetchSampleText() {

		x_2 request = new x_2.a_2().g("http://sample-text.example/helloworld.txt").b();

		client.c(request).s(new e_2() {
			@Override public void b(d_2 call, IOException e) {

			}

			@Override public void a(d_2 call, z_2 response) {
				// Try-with-resources closes the body on every path, including the early return for
				// an unsuccessful response.
				try (A_2 responseBody = response.a()) {
					if (!response.G()) {
						return;
					}
					responseBody.D();
				} catch (IOException e) {
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_fetch_sample, container, false);
		fetchSampleText();
		return view;
	}	
	
	@Override
	public void X0() {
		
		super.X0();

	    AppNavFragment navFragment = (AppNavFragment) E().h0(R.id.fragment_app_nav);		
		// The cast requires the hosting activity to be MainActivity.
		navFragment.setMainActivity((MainActivity) z());	
		navFragment.selectItem(R.id.action_get_push);
	}
}
