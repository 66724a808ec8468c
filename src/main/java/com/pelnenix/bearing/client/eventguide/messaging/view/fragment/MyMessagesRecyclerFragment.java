/*
 * Shows the inbox list with a progress indicator and an empty-state view, and leaves data and
 * messaging to MyMessagesViewModel. The view model is created along with the fragment. It reaches
 * back through IMyMessagesCallback for the activity, sign-in, loading state and visibility. Each
 * resume shows the progress indicator, asks the view model to set up messaging and logs a page
 * view.
 */
package com.pelnenix.bearing.client.eventguide.messaging.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.messaging.viewmodel.MyMessagesViewModel;
import com.pelnenix.stubs.SignInService;

/**
 * My Messages: the inbox of person-to-person conversations.
 */
public class MyMessagesRecyclerFragment extends Fragment {

    public interface IMyMessagesCallback {
        FragmentActivity getActivity();

        void login();

        void setLoading(boolean loading);

        boolean isFragmentVisible();
    }

    /**
     * Created at construction, before any view exists, so calls into setLoading are valid only
     * after onCreateView.
     */
    private final MyMessagesViewModel viewModel = new MyMessagesViewModel(new IMyMessagesCallback() {
        @Override
        public FragmentActivity getActivity() {
            return MyMessagesRecyclerFragment.this.getActivity();
        }

        @Override
        public void login() {
            SignInService.login(getActivity());
        }

        @Override
        public void setLoading(boolean loading) {
            MyMessagesRecyclerFragment.this.setLoading(loading);
        }

        @Override
        public boolean isFragmentVisible() {
            // Counts as visible only while attached and not hidden by a fragment transaction.
            return isAdded() && !isHidden();
        }
    });
    private View emptyView;
    private View progress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        viewModel.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Runs before super, so getActivity still returns the activity.
        viewModel.onDetach(getActivity());
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_messages_fragment, container, false);
        RecyclerView recycler = view.findViewById(R.id.my_messages_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(viewModel.getAdapter());
        emptyView = view.findViewById(R.id.my_messages_empty);
        progress = view.findViewById(R.id.my_messages_progress);
        viewModel.setEmptyListViewHolder(emptyView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading shows first, so the empty view stays hidden until the view model reports
        // results.
        setLoading(true);
        viewModel.setupPubnub();
        // getArguments is null when the fragment was created without arguments, as
        // EventGuideActivity does.
        viewModel.logMyMessagesMetrics(getString(R.string.my_messages_title), getArguments());
    }

    /**
     * Once loading stops, the empty view shows if the inbox has no rows.
     */
    private void setLoading(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(!loading && viewModel.isPageEmpty() ? View.VISIBLE : View.GONE);
    }
}
