/*
 * Supplies one PossibleMatchItemFragment page per AiFace in facesList, with the page count equal
 * to the list size. setFacesList replaces the list and addFaces appends to it, and both call
 * notifyDataSetChanged so the pager rebuilds its pages.
 */
package com.obrono.intelli.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrono.intelli.entities.ai.AiFace;
import com.obrono.intelli.fragments.PossibleMatchItemFragment;

import java.util.ArrayList;
import java.util.List;

public class MatchesSlidePagerAdapter extends FragmentStatePagerAdapter
{

    List <AiFace> facesList = new ArrayList<>();

    public MatchesSlidePagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public Fragment getItem(int position)
    {
        if (facesList != null)
        {
            new PossibleMatchItemFragment();
            return PossibleMatchItemFragment.newInstance(facesList.get(position));
        }
        return new PossibleMatchItemFragment();
    }

    @Override
    public int getCount()
    {
        return facesList.size();
    }

    public void setFacesList(List <AiFace> list)
    {
        // The list is stored by reference, so later addFaces calls append to the caller's own
        // list.
        this.facesList = list;
        this.notifyDataSetChanged();
    }

    public void addFaces(AiFace face)
    {
        facesList.add(face);
        this.notifyDataSetChanged();
    }

    public AiFace getCurrentFacePosition(int position)
    {
        // Returns the face shown on the page at this index.
        return facesList.get(position);
    }
}
