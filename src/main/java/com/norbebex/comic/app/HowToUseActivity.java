/*
 * Shows a two-page image walkthrough in a full-screen ViewPager. getData fills the static
 * imageList and NUM_ITEMS before the adapter is built. MyAdapter reports NUM_ITEMS as the page
 * count and creates an ArrayFragment for each position. Each fragment keeps its position in its
 * arguments and, once the activity is created, loads the imageList entry at that index into its
 * ImageView.
 */
package com.norbebex.comic.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norbebex.comic.app.model.HowToUse;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HowToUseActivity extends FragmentActivity {

    /**
     * Static so the nested static fragment class can read it; it is rebuilt on each onCreate.
     */
    public static List<HowToUse> imageList;

    public static int NUM_ITEMS;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager);

        // Must run before the adapter is set, because getCount returns NUM_ITEMS and each fragment
        // indexes imageList.
        getData();

        MyAdapter mAdapter = new MyAdapter(getSupportFragmentManager());

        ViewPager mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mPager.setCurrentItem(0);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void getData(){
        imageList = new ArrayList<>();
        imageList.add(new HowToUse("1",R.drawable.putet_how_1));
        imageList.add(new HowToUse("2",R.drawable.putet_how_2));
        NUM_ITEMS = imageList.size();
    }


    public static class MyAdapter extends FragmentPagerAdapter {
        MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // We can return this dynamic fragment to show content on each page
        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment that carries only its position; the image itself is
            // looked up later from imageList.
            return ArrayFragment.newInstance(position);
        }
    }


    public static class ArrayFragment extends Fragment {
        private int mNum;
        private View rootView;
        private ImageView img;

        /**
         * Create a new instance of ArrayFragment, providing "num"
         * as an argument.
         */
        static ArrayFragment newInstance(int num) {
            ArrayFragment f = new ArrayFragment();

            // Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);

            return f;
        }

        /**
         * When creating, retrieve this instance's number from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments mNum defaults to 1, which shows the second image.
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        }

        /**
         * The Fragment's UI is a single image showing the page for its instance number.
         */
        @Override
        public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.activity_how_to_use, container, false);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Done here rather than in onCreateView so the layout is already inflated into
            // rootView when the ImageView is looked up.
            uiDecorate();
        }

        private void uiDecorate(){
            img = (ImageView)rootView.findViewById(R.id.imageView1);
            // If decoding the drawable runs out of memory, the error is printed and the page is
            // left without an image.
            try {
                img.setImageResource(imageList.get(mNum).getImage());
            }catch (OutOfMemoryError e){
                e.printStackTrace();
            }
        }
    }

}
