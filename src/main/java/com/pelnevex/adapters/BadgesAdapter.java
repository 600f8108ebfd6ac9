/*
 * Shows a list of badges, one silver_badge row per position, built from three parallel lists
 * passed to the constructor. The image list sets the row count, and each row takes the name, image
 * resource and message at the same index, so the name and message lists must be at least as long
 * as the image list.
 */
package com.pelnevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevex.R;

import java.util.ArrayList;

public class BadgesAdapter extends RecyclerView.Adapter<BadgesAdapter.MyViewHolder> {
    private ArrayList<Integer> images;

    private ArrayList<String> name;
    private ArrayList<String> message;
    private Context context;
    private String badgeType;

    public BadgesAdapter(Context context, ArrayList<Integer> images, ArrayList<String> name,ArrayList<String> message,String badgeType) {
        this.context = context;
        this.images = images;
        this.name=name;
        this.message=message;
        this.badgeType=badgeType;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent and false takes layout params from the RecyclerView without
        // attaching the row, which the RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.silver_badge, viewGroup, false);
        return new MyViewHolder(view);

    }


    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int i) {
        myViewHolder.tvName.setText(name.get(i));
        myViewHolder.imgBanner.setImageResource(images.get(i));
        myViewHolder.tvBadgePercentage.setText(message.get(i));

    }

    @Override
    public int getItemCount() {
        // The count comes from images alone, so a shorter name or message list throws
        // IndexOutOfBoundsException when binding the missing positions.
        return images.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * These views are looked up once per holder here, so binding a recycled row only sets its
         * text and image.
         */
        TextView tvName,tvBadgePercentage;
        ImageView imgBanner;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);



            tvName = itemView.findViewById(R.id.tv_badge_name);
            tvBadgePercentage = itemView.findViewById(R.id.tv_badge_percentage);
            imgBanner  = itemView.findViewById(R.id.iv_badge_image);


        }
    }


}
