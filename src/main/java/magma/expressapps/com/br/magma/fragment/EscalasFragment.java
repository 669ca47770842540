/*
 * Shows one month of schedules as a tab per week, with a spinner to pick the month. The spinner
 * offers twelve months, from five before the current one to six after. meses keeps the Date behind
 * each entry so a selection can be turned back into a year and month. ano and mes are shared
 * state: the spinner listener overwrites them, and loadViewPager and PagerAdapter read them each
 * time, so every rebuild shows the month picked last.
 */
package magma.expressapps.com.br.magma.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.util.Util;

/**
 * Controller para fragmentos, obtém os objetos das escalas
 */
public class EscalasFragment extends Fragment {

    TabLayout tabLayout;
    ViewPager viewPager;
    private int ano;
    private int mes;
    /**
     * This is the index in meses of the current month, set by createMonthArray while the spinner
     * adapter is built, and so before setSelection uses it.
     */
    private int mesPos;
    private Date[] meses = new Date[12];
    private boolean start = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_escalas, container, false);
        // Pega ano e mes atuais
        Calendar c = Calendar.getInstance();
        ano = c.get(Calendar.YEAR);
        // mes is 1-based (January is 1), hence mes - 1 in every Util.getWeeksOfMonth call.
        mes = Integer.parseInt(new SimpleDateFormat("M").format(c.getTime()));
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.pager);
        // Seta o spinner
        Spinner spinner = view.findViewById(R.id.meses_spinner);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, createMonthArray());
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(mesPos);
        Log.e("$$$$", String.valueOf(mes-1));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Ignora a seleção inicial feita ao montar o spinner
                if (!start){
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("MM");
                    SimpleDateFormat dateFormatter2 = new SimpleDateFormat("yyyy");
                    // "MM" yields two digits, such as "03", which parseInt reads as 3, so mes
                    // stays 1-based.
                    ano = Integer.parseInt(dateFormatter2.format(meses[position]));
                    mes = Integer.parseInt(dateFormatter.format(meses[position]));
                    loadViewPager();
                }
                start = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        viewPager.setAdapter(null);
        loadViewPager();
        return view;
    }

    /**
     * Cria os meses
     */
    private String[] createMonthArray(){
        String[] retorno = new String[12];
        Calendar cal = Calendar.getInstance();
        // Stepping back six months and adding one before each entry makes entry 0 five months ago,
        // entry 5 the current month and entry 11 six months ahead. Twelve consecutive months hold
        // each month number once, so exactly one entry matches mesAtual and mesPos ends as 5.
        cal.add(Calendar.MONTH, -6);
        Date d1 = cal.getTime();
        Integer mesAtual = Integer.parseInt(new SimpleDateFormat("M").format(new Date()));
        SimpleDateFormat dateFormatter;
        for (int i = 0; i < 12; i++){
            cal.add(Calendar.MONTH, 1);
            meses[i] = cal.getTime();
            dateFormatter = new SimpleDateFormat("MMM/yyyy");

            retorno[i] = dateFormatter.format(cal.getTime());
            if (mesAtual == Integer.parseInt(new SimpleDateFormat("M").format(cal.getTime()))){
                mesPos = i;
            }
        }
        return retorno;
    }

    /**
     * Carrega a view pager
     */
     private void loadViewPager(){
        Log.e("XXXXXXXXX Semanas", String.valueOf(Util.getWeeksOfMonth(mes - 1, ano).length));

        // The old adapter and tabs are dropped first, so a month with a different number of weeks
        // replaces them fully.
        viewPager.setAdapter(null);
        tabLayout.removeAllTabs();
         //Add Tabs
         for (int l = 0; l < Util.getWeeksOfMonth(mes - 1, ano).length; l++) {
             tabLayout.addTab(tabLayout.newTab().setText("Semana " + (l+1)));
         }
         tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final PagerAdapter adapter = new PagerAdapter(getActivity().getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Clearing first stops each reload from stacking another tab-sync listener on the pager.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //Adapter gets the manager to insert or delete fragment from activity
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm , int NumOfTabs) {
            super(fm);
        }

        @Override
        public int getCount() {
            // mes and ano are read at call time, so the count follows the month picked last.
            return Util.getWeeksOfMonth(mes - 1, ano).length;
        }

        @Override
        public Fragment getItem(int position) {
            // Only the first page is flagged as holding the first day. Each page gets the month
            // and year current when the pager creates it.
            int semana = (Integer) Util.getWeeksOfMonth(mes - 1, ano)[position];
                    EscalaSemanalFragment tab1 = new EscalaSemanalFragment();
                    tab1.setSemana(semana);
                    if (position == 0) tab1.setPrimeirodia(true);
                    tab1.setMes(mes);
                    tab1.setAno(ano);
                    return tab1;
        }
    }

}
