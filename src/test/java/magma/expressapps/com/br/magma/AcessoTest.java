package magma.expressapps.com.br.magma;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import magma.expressapps.com.br.magma.fragment.Banne1rFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AcessoTest extends AppHarness {

    @Test
    public void welcomePagesShowTheInstitutionalTexts() {
        InicialActivity activity = Robolectric.buildActivity(InicialActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.vpPager);
        await("the welcome pages", () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        await("banner 1", () -> activity.findViewById(R.id.textoLbl) != null);
        assertEquals("Sua rotina na UTI em um só lugar: escalas, pacientes e tarefas.",
                text(activity.getWindow().getDecorView(), R.id.textoLbl));
    }
}
