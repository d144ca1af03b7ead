/*
 * Keeps a new list filled with the given items and returns them by position.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.helpers

class MenuList<T>(lista: ArrayList<T>){
    var menuList:ArrayList<T> = arrayListOf()
    init {
        menuList.addAll(lista)
    }
    fun getItem(pos: Int): T{
        menuList?.let { return it[pos] }
        return Unit as T
    }
}
