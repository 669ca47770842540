/*
 * Main screen after login, where a bottom tab bar swaps one fragment at a time into the
 * storefront_map container. EscalasFragment is placed there on creation. Each tab selection
 * replaces the container with a new instance of that tab's fragment, so earlier tab state is not
 * kept. Tab ids other than the four handled leave the current fragment in place.
 */
package magma.expressapps.com.br.magma.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.fragment.EscalasFragment;
import magma.expressapps.com.br.magma.fragment.MaisFragment;
import magma.expressapps.com.br.magma.fragment.PacientesFragment;
import magma.expressapps.com.br.magma.fragment.TarefasFragment;

public class PrincipalActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_principal);
    Window window = this.getWindow();
    // The status bar color only takes effect when the window draws system bar backgrounds and is
    // not translucent; setStatusBarColor itself needs API 21 or later.
    window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
    Fragment fragment = new EscalasFragment();
    getSupportFragmentManager().beginTransaction().replace(R.id.storefront_map, fragment).commit();
    BottomBar bottomBar = findViewById(R.id.bottomBar);

    bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
      @Override public void onTabSelected(@IdRes int tabId) {
        if (tabId == R.id.escala) {
          Fragment fragment = new EscalasFragment();
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.storefront_map, fragment)
              .commit();
        } else if (tabId == R.id.tarefas) {
          Fragment fragment = new TarefasFragment();
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.storefront_map, fragment)
              .commit();
        } else if (tabId == R.id.icontabpaciente) {
          Fragment fragment = new PacientesFragment();
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.storefront_map, fragment)
              .commit();
        } else if (tabId == R.id.mais) {
          Fragment fragment = new MaisFragment();
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.storefront_map, fragment)
              .commit();
        }
      }
    });
  }
}
