package app.media;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

import q0.a_2;

/**
 * b, c and d all return the same rl_load_end view, e returns ll_loading, and f inflates
 * view_load_more without attaching it to the parent.
 */
public class LoadMoreFooter extends a_2 {
    @Override
    @NonNull
    public View b(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.rl_load_end);
    }

    @Override
    @NonNull
    public View c(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.rl_load_end);
    }

    @Override
    @NonNull
    public View d(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.rl_load_end);
    }

    @Override
    @NonNull
    public View e(@NonNull BaseViewHolder holder) {
        return holder.getView(R.id.ll_loading);
    }

    @Override
    @NonNull
    public View f(@NonNull ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.view_load_more, parent, false);
    }
}
