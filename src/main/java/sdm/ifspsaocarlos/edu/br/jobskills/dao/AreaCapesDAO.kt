/*
 * Reads the whole "AreaCapes" tree once per call and returns display strings for three nested
 * levels: top-level areas, the subareas of one area, and the subareas of one subarea. Positions
 * passed in are 1-based and are reduced by one to match the numeric child keys, so position 1
 * reads child "0". At every level, entries that are null or empty are skipped. Kept values are cut
 * to the text from index 13 onward and trimmed. getCapes2 and getCapes3 only call back when the
 * AreaCapes node exists.
 */
package sdm.ifspsaocarlos.edu.br.jobskills.dao

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import sdm.ifspsaocarlos.edu.br.jobskills.helpers.Callback

object AreaCapesDAO{
    private val mDatabaseReference = FirebaseDatabase.getInstance().reference.child("AreaCapes")

    fun getCapes1(callback: Callback<ArrayList<String>>){
        mDatabaseReference.addListenerForSingleValueEvent(object: ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(p0: DataSnapshot) {
                var areas : ArrayList<String> = ArrayList()

                if (p0.exists()){
                    for (dataSnapshot:DataSnapshot in p0.children){
                        // Only non-empty "area" strings are kept; for example, a 20-character
                        // value yields its last 7 characters, trimmed.
                        if(dataSnapshot.child("area").getValue(String::class.java)?.isNotEmpty() == true) {
                            areas.add(dataSnapshot.child("area").getValue(String::class.java)!!.substring(13, dataSnapshot.child("area").getValue(String::class.java)!!.length).trim())
                        }
                    }
                }
                // Called even when AreaCapes is missing, with an empty list.
                callback.onComplete(areas)
            }
        })
    }

    fun getCapes2(position: Int,callback: Callback<ArrayList<String>>){
        mDatabaseReference.addListenerForSingleValueEvent(object: ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(p0: DataSnapshot) {
                if (p0.exists()){
                    var areas2: ArrayList<String> = ArrayList()

                    // childrenCount-1 makes the range cover the last index. With zero children the
                    // range is 0..-1 and the loop is skipped. Children are looked up by index
                    // string, so only keys "0" to count-1 are read.
                    for (i:Long in 0..p0.child((position-1).toString()).child("subarea").childrenCount-1){
                        // Each subarea entry is an object whose "area" field holds the text. For
                        // example, position 2 reads AreaCapes/1/subarea/i/area.
                        if (p0.child((position-1).toString()).child("subarea").child(
                                i.toString()
                            ).child("area").getValue(String::class.java)?.isNotEmpty() == true) {
                            areas2.add(
                                p0.child((position-1).toString()).child("subarea").child(
                                    i.toString()
                                ).child("area").getValue(String::class.java)!!.substring(
                                    13,
                                    p0.child((position-1).toString()).child("subarea").child(
                                        i.toString()
                                    ).child("area").getValue(String::class.java)!!.length
                                ).trim()
                            )
                        }
                    }

                    callback.onComplete(areas2)
                }
            }
        })
    }

    fun getCapes3(pos1:Int,pos2: Int,callback: Callback<ArrayList<String>>){
        mDatabaseReference.addListenerForSingleValueEvent(object: ValueEventListener{
            override fun onCancelled(p0: DatabaseError) {
                TODO("not implemented")
            }

            override fun onDataChange(p0: DataSnapshot) {
                if (p0.exists()){
                    var subAreas : ArrayList<String> = ArrayList()

                    // At this level the subarea list holds plain strings that are read directly,
                    // not through an "area" child. For example, pos1=2 and pos2=3 read
                    // AreaCapes/1/subarea/2/subarea/i.
                    for(i:Long in 0..p0.child((pos1-1).toString()).child("subarea").child((pos2-1).toString()).child("subarea").childrenCount-1){
                        if(p0.child((pos1-1).toString()).child("subarea").child((pos2-1).toString()).child("subarea").child(i.toString()).getValue(String::class.java)?.isNotEmpty() == true){
                            subAreas.add(p0.child((pos1-1).toString()).child("subarea").child((pos2-1).toString()).child("subarea").child(i.toString()).getValue(String::class.java)!!.substring(13,p0.child((pos1-1).toString()).child("subarea").child((pos2-1).toString()).child("subarea").child(i.toString()).getValue(String::class.java)!!.length).trim())
                        }
                    }

                    // Not reached when AreaCapes does not exist, so the caller then gets no
                    // callback at all.
                    callback.onComplete(subAreas)
                }
            }
        })
    }
}
