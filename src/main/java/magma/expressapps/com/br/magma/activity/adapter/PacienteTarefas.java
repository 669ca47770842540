/*
 * Shows patients in tarefapacientecelula task rows with RH, name and bed, reusing recycled rows
 * and rewriting each label on every bind.
 */
package magma.expressapps.com.br.magma.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import magma.expressapps.com.br.magma.R;
import magma.expressapps.com.br.magma.objetos.Paciente;

public class PacienteTarefas extends BaseAdapter {
    private final List<Paciente> lista;
    private final Context context;


    public PacienteTarefas(Context context, List<Paciente> lista) {
        this.lista = lista;
        this.context = context;
    }

    @Override
    public int getCount() {

        return lista != null ? lista.size() : 0;
    }

    @Override
    public Paciente getItem(int position) {

        // A null or empty list gives null; otherwise the list is copied to an array and indexed at
        // position.
        return lista != null && lista.size() != 0 ? (Paciente) lista.toArray()[position] : null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View result;
        if (convertView == null) {
            result =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.tarefapacientecelula, parent,
                    false);
        } else {
            result = convertView;
        }
        final Paciente item = getItem(position);


        TextView rhlbl = result.findViewById(R.id.rhlbl);
        TextView pacientelbl = result.findViewById(R.id.pacientelbl);
        TextView leitolbl = result.findViewById(R.id.leitolbl);

        rhlbl.setText(item.getRh());
        pacientelbl.setText(item.getNome());
        // The bed number gets a "Leito " prefix, e.g. getLeito() "12" shows "Leito 12", and a null
        // value shows "Leito null".
        leitolbl.setText("Leito " + item.getLeito());
        return result;
    }


}
