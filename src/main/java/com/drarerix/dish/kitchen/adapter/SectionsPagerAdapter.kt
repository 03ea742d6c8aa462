/*
 * Supplies the fragments and titles for a tabbed pager. Define.TITLES sets both the page count and
 * each page's title, and getItem maps positions to fragments.
 */
package com.drarerix.dish.kitchen.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.drarerix.dish.kitchen.common.Define
import com.drarerix.dish.kitchen.fragment.DinnerFragment
import com.drarerix.dish.kitchen.fragment.FavFragment
import com.drarerix.dish.kitchen.fragment.HomeFragment
import com.drarerix.dish.kitchen.fragment.RecipesTabFragment

class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * Position 0, and any position past 3, falls through to HomeFragment. Each call creates a new
     * fragment instance.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            1 -> RecipesTabFragment.newInstance()
            2 -> DinnerFragment.newInstance()
            3 -> FavFragment.newInstance()
            else -> HomeFragment.newInstance()
        }
    }

    /**
     * Delegates to the base behaviour.
     */
    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    override fun getCount(): Int {
        return Define.TITLES.size
    }

    /**
     * Indexes TITLES directly, so position must be below getCount().
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return Define.TITLES[position]
    }
}
