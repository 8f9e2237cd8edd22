package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.AppEventBus;
import com.caldabex.sshcommander.base.AppSettings;
import d.a.a.c.d_2;
import d.a.a.e.a_2;
import d.a.a.e.b_2;
import d.a.a.e.c_2;

/**
 * Binds settings, the event bus and the view references for ThemesFragment. Its builder creates
 * instances of this class.
 */
public final class InjectableThemesFragment extends ThemesFragment implements a_2, b_2
{
    private final c_2 injector = new c_2();

    private void initComponents(Bundle savedInstanceState)
    {
        // settings and listener are assigned before super.onCreate, so the base class sees them
        // during creation.
        settings = new AppSettings(getActivity());
        c_2.a((b_2) this);
        listener = AppEventBus.getInstance(getActivity());
    }

    public static ThemesFragmentBuilder builder()
    {
        return new ThemesFragmentBuilder();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Dropping these references stops them from outliving the destroyed view.
        this.contentView = null;
        this.rootView = null;
        this.recyclerView = null;
    }

    @Override
    public <T extends View> T a(int id)
    {
        // Returns null before onCreateView and after onDestroyView.
        if (this.contentView == null) return null;
        return (T) this.contentView.findViewById(id);
    }

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView == null)
        {
            // Used only when the base class supplies no view of its own.
            this.contentView = inflater.inflate(R.layout.fragment_themes,container,false);
        }
        return this.contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // This calls back into a(a_2), which binds the views and runs getBottomMargin. The grid is
        // therefore rebuilt each time the view is recreated.
        this.injector.a((a_2) this);
    }

    @Override
    public void a(a_2 finder)
    {
        this.rootView = finder.a(R.id.rootView);
        this.recyclerView = (RecyclerView) finder.a(R.id.recyclerView);
        getBottomMargin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The value returned by c_2.a is restored after super.onCreate, so the swap lasts only for
        // this creation.
        final c_2 previous = c_2.a(this.injector);
        this.initComponents(savedInstanceState);
        super.onCreate(savedInstanceState);
        c_2.a(previous);
    }

    public static class ThemesFragmentBuilder extends d_2<ThemesFragmentBuilder, ThemesFragment>
    {
        @Override
        public ThemesFragment a()
        {
            final com.caldabex.sshcommander.fragments.InjectableThemesFragment fragment =
                    new com.caldabex.sshcommander.fragments.InjectableThemesFragment();
            fragment.setArguments(this.a);
            return fragment;
        }
    }
}
