/*
 * List adapter that shows each string of items in a menu_list_row, using the position as the item
 * id and the list size as the count. A row is inflated only when no recycled view is passed in,
 * and a ViewHolder kept in the view's tag spares later lookups of the text view. Only freshly
 * inflated rows get the accessibility settings applied.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import sdm.ifspsaocarlos.edu.br.jobskills.R
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Configuracoes
import sdm.ifspsaocarlos.edu.br.jobskills.helpers.PreferencesHelper

class MenuListAdapter(private var activity: Activity, private var items: ArrayList<String>, var cont: Context) : BaseAdapter() {
    private class ViewHolder(row: View?) {
        var txtRow: TextView? = row?.findViewById<TextView>(R.id.tv_menuListRow)
    }

    var context: Context

    init {
        context = cont
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val vi: View?
        val holder: ViewHolder

        // Accessibility settings are read and applied only in this branch, so a recycled row keeps
        // whatever was applied when it was first created.
        if (convertView == null) {
            val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            vi = inflater.inflate(R.layout.menu_list_row, null)

            holder = ViewHolder(vi)

            vi?.tag = holder

            //Aplica acessibilidade nesta view criada
            val pref = PreferencesHelper(context)
            val adp = pref.configuracoesAcessibilidade
            Configuracoes.prepararView(vi!!, adp!!)
        } else {
            vi = convertView
            // This cast holds because every row inflated above stores its holder as the tag.
            holder = vi.tag as ViewHolder
        }

        // item Corrente
        val data = items[position]

        // popula nossos componentes
        holder.txtRow?.text = data

        return vi
    }

    override fun getItem(position: Int): String {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }
}
