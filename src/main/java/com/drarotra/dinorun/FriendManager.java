package com.drarotra.dinorun;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the local friend table in step with a supplied friend list and builds filtered lists from
 * it. friendCnt is re-read from the DB by setFriendCnt before each query, not trusted as cached.
 */
public class FriendManager {

	private HashMap<String, Friend> friendMap = new HashMap<String, Friend>();
	private List<Friend> friendList = new LinkedList<Friend>();
	/**
	 * Shared scratch field. The getters reset it to null and refill it, and both the "all" result
	 * and the delete-all path in compareFriendListFromDb use this same list object.
	 */
	private List<Friend> db_FriendList = new LinkedList<Friend>();

	private int friendCnt = 0;

    // Friend DB
    private DbHelper db;

	private GameManager gameManager;
	FriendManager(Context context, GameManager gameManager) {
		this.gameManager = gameManager;
        // Creating DB
        db = new DbHelper(context);
	}

    /** Getter and Setters **/
    // get DB
    public DbHelper getDb() { return db; }

    // get Friend Count number
    public void setFriendCnt() { this.friendCnt = db.numberOfRowsFriend(); }

    /**
     * Queries the row count on every call, so the value reflects rows added or removed since the
     * last call.
     */
    public int getFriendCnt() {
        setFriendCnt();
        Log.e("**friendCnt from DB**", String.valueOf(friendCnt));
        return this.friendCnt;
    }

	// get FirendListFromDataBase for sending request
    public List<Friend> getInvitableFriendListFromDataBase(){
        // return not installed friends whose invite time fails the date check

		Log.d("***getInvitableFriend", "*");

        List<Friend> delList = new LinkedList<Friend>();

        // get friend list from DB

        setFriendCnt();

		db_FriendList = null;

        // With an empty table no list is read, and an empty list is returned.
        if (friendCnt > 0) {
            // get friend data
			db_FriendList = getFriendListFromDataBase("not_installed");
			Log.d("**db_FriendList Cnt**", String.valueOf(db_FriendList.size()));

			for (Friend f : db_FriendList) {
				// A friend is returned when check_Date is false for its invite time. setFriendList
				// then drops these from the not-installed list.
				if ( !gameManager.timeManager.check_Date(f.getInviteTime())) {
					delList.add(f);
				}
			}
        //if no friend data in DB
        } else {
            Log.d("***Friend List from DB", "Empty");
        }

        if(delList ==null) {
            Log.d("*** DelList ***", "is null");
        }else {
            Log.d("*** DelList ***","is not null");
            for(Friend f : delList){
                Log.d("***DelList Friend***",f.getName());
            }
        }

        return delList;
    }

	// get FirendListFromDataBase for sending lives
	public List<Friend> getNonSharedFriendListFromDataBase(){
		// return installed friends whose sendLifeTime passes the date check

		List<Friend> result = new LinkedList<Friend>();

		// get friend list from DB

		setFriendCnt();

		db_FriendList = null;

		if (friendCnt > 0) {
			// get friend data
			db_FriendList = getFriendListFromDataBase("installed");
			Log.d("**db_FriendList Cnt**", String.valueOf(db_FriendList.size()));

			for (Friend f : db_FriendList) {
				// This is the opposite test from getInvitableFriendListFromDataBase: here a friend
				// is returned when check_Date is true. setFriendList keeps only these among
				// installed friends.
				if ( gameManager.timeManager.check_Date(f.getSendLifeTime())) {
					result.add(f);
				}
				Log.d("***sendLifeTime***", f.getName() + "** " + f.getSendLifeTime());
			}
			//if no friend data in DB
		} else {
			Log.d("***Friend List from DB", "Empty");
		}

		return result;
	}

	/**
     * .getFriendListFromDataBase
     *  - only with installed friend
     *  - only with not installed friend
     *  - all
     *
     * @param type "installed", "not_installed" or "all"
     * @return Friend List
     */
    public List<Friend> getFriendListFromDataBase(String type){

		setFriendCnt();

		db_FriendList = null;
		List<Friend> frList = new LinkedList<Friend>();

		// With an empty table this returns an empty list for every type.
		if (friendCnt > 0) {
			// get friend data
			db_FriendList = db.getAllFriends();

			// When rows exist, a null type throws NullPointerException on this switch, and any
			// unknown type behaves like "all".
			switch (type) {
				case "installed":
					for (Friend f : db_FriendList){
						if(f.getInstalled()){
							frList.add(f);
						}
					}
					break;

				case "not_installed":
					for (Friend f : db_FriendList){
						if(!f.getInstalled()){
							frList.add(f);
						}
					}
					break;

				case "all":
					// Returns the same list object stored in db_FriendList, not a copy, so caller
					// changes show in that field until the next query.
					frList = db_FriendList;
					break;

				default:
					frList = db_FriendList;
					break;
			}

			//if no friend data in DB
		} else {
			Log.d("***Friend List from DB", "Empty");
		}
		return frList;

	}

    //set fiendList  - need type 'installed' or 'not_installed'
    public List<Friend> setFriendList(List<Friend> fL, String type){

      // Rebuilt on every call. With a null or empty fL the sync below clears the table and an
      // empty list is returned.
      this.friendList = new LinkedList<Friend>();

		List<Friend> fromDB = new LinkedList<>();
		List<Friend> result = new LinkedList<>();


		if(fL==null || fL.size()<=0 ) {
			compareFriendListFromDb(result);
		}
		else{
			// Any type other than "installed" takes the not-installed branch.
			if(type.equals("installed")){
				// The table is synced with fL first, so both filtered reads below see the current
				// friend set.
				compareFriendListFromDb(fL);

				fromDB = getFriendListFromDataBase("installed");

				// Friends found in this list are kept. Only installed friends whose sendLifeTime
				// passes check_Date end up in friendList.
				List<Friend> nonSharedList = getNonSharedFriendListFromDataBase();

				boolean matched = false;
				if (fromDB == null || fromDB.size() == 0) {
					if (fromDB != null) {
						for(Friend f : fromDB){
							Log.d("*friend list from db*",f.getName());
						}
					}else {
						Log.d("*friend list from db*","is null");
					}
				}else {



					for (Friend f : fromDB) {
						matched = false;
						Log.d("***bool***",String.valueOf(matched));
						Log.d("***id***", f.getName());
						for (Friend f2 : nonSharedList) {
							Log.d("***id***", f2.getName());
							if (f.getUser_id().equals(f2.getUser_id())) {
								Log.d("***friend***", f2.getName() + "overlapped");
								matched = true;
							}
						}
						Log.d("***bool***",String.valueOf(matched));
						if (matched) {
							Log.d("***friend name***", f.getName() + "      added");
							this.friendList.add(f);
						}
					}
				}
			}else{
				compareFriendListFromDb(fL);

				fromDB = getFriendListFromDataBase("not_installed");

				// Here matching friends are dropped, so the not-installed friends left are those
				// whose invite time passes check_Date.
				List<Friend> delList = getInvitableFriendListFromDataBase();

				boolean matched = false;
				if (fromDB == null || fromDB.size() == 0) {
					if (fromDB != null) {
						for(Friend f : fromDB){
							Log.d("*friend list from db*",f.getName());
						}
					}else {
						Log.d("*friend list from db*","is null");
					}
				}else {



					for (Friend f : fromDB) {
						matched = false;
						Log.d("***bool***",String.valueOf(matched));
						Log.d("***id***", f.getName());
						for (Friend f2 : delList) {
							Log.d("***id***", f2.getName());
							if (f.getUser_id().equals(f2.getUser_id())) {
								Log.d("***friend***", f2.getName() + "overlapped");
								matched = true;
							}
						}
						Log.d("***bool***",String.valueOf(matched));
						if (!matched) {
							Log.d("***friend name***", f.getName() + "      added");
							this.friendList.add(f);
						}
					}
				}


			}
		}



        return this.friendList;

    }

	/**
	 * Syncs the table to frList by user_id only. Rows missing from frList are deleted and new ids
	 * are inserted. Rows with a matching id keep their stored name, score and times. Returns the
	 * table afterwards, which is an empty list when it ends up empty.
	 */
	public List<Friend> compareFriendListFromDb(List<Friend> frList){
        // /1;  db.friend.cnt ==0 and parameter.size ==0
        //      nothing to do
        // /2;  db.friend.cnt ==0 and parameter.size !=0
        //      parameter add all to db
        // /3;  both not empty
        //      db.del(db-para), db.add(para-db)
        // /4;  db.friend.cnt !=0 and parameter.size ==0
        //      delete all friends from db
		List<Friend> delList = new LinkedList<Friend>();
		List<Friend> addList = new LinkedList<Friend>();

		setFriendCnt();

		if(friendCnt == 0 && frList.size() == 0){
			//   /1;  nothing to do
		}else if (friendCnt != 0 && frList.size() != 0) {

			//get friendlist from database
			List<Friend> db_friendList = getFriendListFromDataBase("all");

			boolean matched = false;


			for (Friend f : db_friendList){
				matched = false;
				for (Friend f2 : frList){
					if(f.getUser_id().equals(f2.getUser_id())) {
						matched = true;
					}
				}
				if(!matched){
					delList.add(f);
				}
			}
				for (Friend f : frList) {
					matched = false;
					for (Friend f2 : db_friendList) {

						if (f.getUser_id().equals(f2.getUser_id())) {
							matched = true;
						}
					}

				if (!matched) {
					addList.add(f);
				}
			}



			if (delList.size() > 0) {
				deleteFriendFromDB(delList);
			}
			if (addList.size() > 0) {
				addFriendToDB(addList);
			}

		} else if (friendCnt == 0 && frList.size() != 0) {
			// if friend is in parameter
			addAllFriends(frList);
		}else if(friendCnt != 0 && frList.size() == 0) {
		
			// Called for its side effect of refilling db_FriendList, which the loop below
			// iterates. Without it that field is stale or null.
			getFriendListFromDataBase("all");

			for (Friend f : db_FriendList){
				db.deleteFriendFromList(f.getUser_id());
			}
		}
			return getFriendListFromDataBase("all");
	}



	public void deleteFriendFromDB(List<Friend> fList) {

		Log.d("***Friends***", "Deleting");

		for (Friend f : fList) {
			Log.d("***Friends***", f.getUser_id().toString()+ " deleting");
			db.deleteFriendFromList(f.getUser_id());
		}
	}

	public void addFriendToDB(List<Friend> fList) {
		// Adding Friends
		Log.d("***Friends***", "Adding");

		for (Friend f : fList) {
			Log.d("***Friends***", f.getUser_id().toString()+ " adding");
			db.addFriend(f.getUser_id(), f.getName(), f.getGender(), f.getScore(), f.getIntegerInstalled(), f.getInviteTime(), f.getSendLifeTime());
		}
	}

	public void addAllFriends(List<Friend> fList) {
		// Adding Friends
		Log.d("***All Friends***", "Adding");

		for (Friend f : fList) {
			Log.d("***Friends***", f.getUser_id().toString()+ " adding");
			db.addFriend(f.getUser_id(), f.getName(), f.getGender(), f.getScore(), f.getIntegerInstalled(), f.getInviteTime(), f.getSendLifeTime());
		}
	}

    /**
     * Uses the passed gameManager rather than the field. The "sendLifeTime" type and unknown types
     * update nothing, and the closing loop only logs.
     */
    public void updateFriendInfo(GameManager gameManager, List<Friend> friendList, String type){

        // if type is installed - update sendLifeTime
        // if type is not_installed - update inviteTime
		switch(type){
			case "installed":
				for (Friend f : friendList){
					gameManager.friendManager.getDb().updateFriend(f.getUser_id(), "sendLifeTime", gameManager.timeManager.getCurrentTime());
				}
				break;
			case "not_installed":
				for (Friend f : friendList){
					gameManager.friendManager.getDb().updateFriend(f.getUser_id(), "inviteTime", gameManager.timeManager.getCurrentTime());
				}
				break;
			case "sendLifeTime":
				break;
		}

		for (Friend f : gameManager.friendManager.getFriendListFromDataBase("installed")){
			Log.d("***** Friend", f.getName() +"*****" + f.getSendLifeTime());
		}
    }
	
	/**
	 * Adds the player's own entry into the passed list itself, so the caller's list grows by one
	 * on each call. Friends come back highest score first, and equal scores keep their input
	 * order.
	 */
	public List<Friend> sortFriendScore(List<Friend> list){

		// order by highest score
		Friend myInfo = gameManager.facebookManager.getMyInfo();
		List<Friend> listScore = list;
		listScore.add(myInfo);

		int[] scoreList = new int[listScore.size()];
		int a;
		for(a=0; a<listScore.size(); a++){
			scoreList[a] = listScore.get(a).getScore();
		}
		if(scoreList.length>1) {
			// An ascending sort followed by an in-place reverse gives descending order, e.g.
			// [30,10,20] sorts to [10,20,30] and reverses to [30,20,10]. With an odd length the
			// middle element is not swapped.
			Arrays.sort(scoreList);

			for(int i=0; i<(scoreList.length)/2; i++){
				int temp = scoreList[i];
				scoreList[i] = scoreList[scoreList.length-1-i];
				scoreList[scoreList.length-1-i] = temp;
			}
		}

		List<Friend> updatedList = new LinkedList<Friend>();

		for(a=0; a<scoreList.length; a++){
			// equal scores are handled once, so tied friends are not added twice
			if(a>0 && scoreList[a] == scoreList[a-1]){
				continue;
			}
			// Every friend with this score is added in one pass, e.g. scores [30,30,10] add both
			// 30s at index 0, skip index 1 and add 10 at index 2.
			for(Friend f : listScore){
				if(f.getScore() == scoreList[a]){

					updatedList.add(f);

				}
			}
		}
		return updatedList;
	}
}
