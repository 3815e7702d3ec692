/*
 * Sends player data to a remote web service and feeds the replies back into the game. Each public
 * method defines and starts its own AsyncTask. Its onPreExecute shows a progress dialog on the
 * activity chosen by the constructor, its doInBackground sends one HTTP request and reads the
 * reply line by line, and its onPostExecute closes the dialog, in some methods after updating game
 * state. The fields type, game, main and gameManager are set once in the constructor and read by
 * every task. Exceptions that reach a task's outer catch block are swallowed, and the task then
 * returns null.
 */
package com.drarotra.dinorun;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDbHelper
{
	private GameManager gameManager;
	private MainActivity main;
	private GameActivity game;
	/**
	 * When this is "game", only game is assigned and main stays null; any other value assigns only
	 * main.
	 */
	private String type;
	/**
	 * The context must be a GameActivity when type is "game" and a MainActivity otherwise, or the
	 * cast throws ClassCastException. type must not be null because equals is called on it.
	 */
	WebDbHelper(Context context,GameManager gameManager,String type)
	{
		this.type = type;
		if(type.equals("game"))
			game = (GameActivity) context;
		else
			main = (MainActivity) context;
		this.gameManager = gameManager;
	}
	
	public void registerUserIdToServer(String user_id)
	{

		// The local task class captures user_id from the enclosing method. execute() is called
		// with no arguments, so params is always empty.
		class GetDataJSON extends AsyncTask<String, Void, String> 
		{
			private ProgressDialog mDialog;
			protected void onPreExecute()
			{
				// The dialog is attached to whichever activity the constructor stored, so it
				// appears on the screen that started the request.
				if(type.equals("game"))
					mDialog = ProgressDialog.show(game, "Please wait...", "Retrieving data ...", true);
				else
					mDialog = ProgressDialog.show(main, "Please wait...", "Retrieving data ...", true);
				
			}
			protected String doInBackground(String... params) 
			{
			
			    StringBuilder sb;
				try
				{
					String _uri = "http://game-server.example/ws.php?act=register&facebook_id=";
					
					// The id is appended without URL encoding, so it must contain only characters
					// that are legal in a query string. For example, id 123 gives
					// ...facebook_id=123&score=0.
					String _url = _uri+user_id+"&score=0";
					URL url = new URL(_url);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					sb = new StringBuilder();
					// For HTTP error statuses, getInputStream throws IOException, which lands in
					// the empty catch below and makes the task return null.
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String json;

					while ((json = bufferedReader.readLine()) != null) 
					{
					    // readLine drops line endings, so one "\n" is added back per line, and the
					    // final trim removes the trailing one.
					    sb.append(json + "\n");
					}
					
					Log.d("***root***", sb.toString().trim().toString());
					return sb.toString().trim();
				}
				
					
				catch(Exception e)
				{
					
				}
				// This is reached only after an exception was caught above.
				return null;


			}
			protected void onPostExecute(String result) 
			{	
				// The reply is not checked, so the dialog closes the same way on success and on
				// failure.
				mDialog.dismiss();
			}
		}
		
	    // Call Async Task
		GetDataJSON g = new GetDataJSON();
		g.execute();
	}
	
	public void updateScoreToServer(String user_id,String score)
	{
		class GetDataJSON extends AsyncTask<String, Void, String> 
		{
			private ProgressDialog mDialog;
			protected void onPreExecute()
			{
				if(type.equals("game"))
					mDialog = ProgressDialog.show(game, "Please wait...", "Retrieving data ...", true);
				else
					mDialog = ProgressDialog.show(main, "Please wait...", "Retrieving data ...", true);
			}
			protected String doInBackground(String... params) 
			{
			
			    StringBuilder sb;
				try
				{
					String _uri = "http://game-server.example/ws.php?act=updateBestScore&facebook_id=";
					
					// The score string is sent exactly as passed, and also without encoding.
					String _url = _uri+user_id+"&score="+score;
					URL url = new URL(_url);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					sb = new StringBuilder();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String json;

					while ((json = bufferedReader.readLine()) != null) 
					{
					    sb.append(json + "\n");
					}
					
					Log.d("***root***", user_id + ", " + score +","+ sb.toString().trim().toString());
					return sb.toString().trim();
				}
				
					
				catch(Exception e)
				{
					
				}
				return null;


			}
			protected void onPostExecute(String result) 
			{	
				mDialog.dismiss();
			}
		}
		
	    // Call Async Task
		GetDataJSON g = new GetDataJSON();
		g.execute();
	}
	
	
	/**
	 * Asks the server for the best scores of listId, copies them into the matching Friend objects,
	 * sorts them and opens a popup chosen by friendType.
	 */
	public void getScoreFromServer(final List<String> listId,final List<Friend> friendList,final String friendType)
	{
		class GetDataJSON extends AsyncTask<String, Void, String> 
		{
			private String fType = friendType;
			private ProgressDialog mDialog;
			/**
			 * Filled on the background thread and read in onPostExecute. AsyncTask runs
			 * onPostExecute only after doInBackground returns, which orders the two accesses.
			 */
			private List<Friend> updatedList = new LinkedList<Friend>();
			protected void onPreExecute()
			{
				if(type.equals("game"))
					mDialog = ProgressDialog.show(game, "Please wait...", "Retrieving data ...", true);
				else
					mDialog = ProgressDialog.show(main, "Please wait...", "Retrieving data ...", true);
			}
			protected String doInBackground(String... params) 
			{
				try
				{
					String _uri = "http://game-server.example/ws.php?act=getBestScore&id_list=";
					StringBuilder strBuilder = new StringBuilder();
					strBuilder.append(_uri);
					// Each id is followed by a comma, so ["a","b"] gives id_list=a,b, with a
					// trailing comma. An empty list sends id_list= with no value.
					for(String id: listId)
					{
						
						strBuilder.append(id);
						Log.d("id*******",id);
						strBuilder.append(",");
					}
					String _url = strBuilder.toString();
					
					HttpURLConnection con = (HttpURLConnection) new URL(_url).openConnection();
			    
	
			    	StringBuilder sb = new StringBuilder();
	
				    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
	
				    String json;
	
				    while ((json = bufferedReader.readLine()) != null) 
				    {
				        sb.append(json + "\n");
				    }
				    
				    try 
				    {
				    	JSONObject root = new JSONObject(sb.toString().trim());
				    	
				    	// The reply must be an object with a "list" array whose entries have
				    	// "facebook_id" and "score" fields.
				    	JSONArray ja = root.getJSONArray("list");
				    	for(int i=0;i<ja.length();i++)
				    	{
				    	JSONObject jsonObject = ja.getJSONObject(i);
				    	
				    	// Every friend whose id matches the entry is updated and added. A friend
				    	// matched by two entries is added twice, and friends with no entry are
				    	// left out of updatedList.
				    	for(Friend friend: friendList)
				    	{
				    		if(friend.getUser_id().equals(jsonObject.getString("facebook_id")))
				    		{
				    			// A non-numeric score throws NumberFormatException, which is not a
				    			// JSONException. It escapes to the outer catch, so the task
				    			// returns null, but the friends added before it stay in
				    			// updatedList.
				    			friend.setScore(Integer.parseInt(jsonObject.getString("score")));
				    			updatedList.add(friend);
				    		}
				    	
				    	}
				    	
				    	Log.d("***JSONOBJECT***",jsonObject.get("facebook_id")+" , "+jsonObject.get("score"));
				    	} 

				    } catch (JSONException e) {
				    	// On a JSON error the partly filled list is kept, and the raw body is
				    	// still returned.
				    	e.printStackTrace();
				    }
				    
					return sb.toString().trim();
				}
				
					
				catch(Exception e)
				{
					
				}
				return null;


			}
			protected void onPostExecute(String result) 
			{	
				// This runs even when the request failed, and then it sorts an empty or partial
				// list.
				List<Friend> sortedList = gameManager.friendManager.sortFriendScore(updatedList);
				Log.d("***JSONOBJECT***","sorting");
				gameManager.pm.setFriendList(sortedList);
				
				Log.d("***JSONOBJECT***","set sortedList");
				// Only the value "rank" opens the rank popup; any other value opens the gameOver
				// popup.
				if(fType.equals("rank"))
					gameManager.pm.addStack(gameManager, "rank","");
				else
					gameManager.pm.addStack(gameManager, "gameOver","");
				Log.d("***rank popup***","loading");
				mDialog.dismiss();
			}
		}
		
	    // Call Async Task
		GetDataJSON g = new GetDataJSON();
		g.execute();
	}
	
	/**
	 * Records on the server that one user sent a life to another, then shows a toast with the
	 * outcome.
	 */
	public void updateSendLifeToServer(String sender_User_Id,String receive_User_Id)
	{
		class GetDataJSON extends AsyncTask<String, Void, String> 
		{
			private ProgressDialog mDialog;
			private List<Friend> updatedList = new LinkedList<Friend>();
			protected void onPreExecute()
			{
				if(type.equals("game"))
					mDialog = ProgressDialog.show(game, "Please wait...", "Retrieving data ...", true);
				else
					mDialog = ProgressDialog.show(main, "Please wait...", "Retrieving data ...", true);
			}
			protected String doInBackground(String... params) 
			{
			
			    StringBuilder sb;
				try
				{
					String _uri = "http://game-server.example/ws.php?act=sendLife&sender_id=";
					
					String _url = _uri+sender_User_Id+"&recipient_id="+receive_User_Id;
					URL url = new URL(_url);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					sb = new StringBuilder();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String json;

					while ((json = bufferedReader.readLine()) != null) 
					{
					    sb.append(json + "\n");
					}
					return sb.toString().trim();
				}
				
					
				catch(Exception e)
				{
					
				}
				return null;


			}
			protected void onPostExecute(String result) 
			{	

					// Success means the trimmed reply is exactly "true". A null result from a
					// failed request, or any other text, shows the failure toast.
					if("true".equals(result))
					{
						// The toast uses main as its context, not the activity chosen by type.
						Toast.makeText(main, "Sent Life Finished", Toast.LENGTH_LONG).show();
					}
					else
					{
						Toast.makeText(main, "Sent Life Failed", Toast.LENGTH_LONG).show();
					}
					
				mDialog.dismiss();
			}
		}
		
	    // Call Async Task
		GetDataJSON g = new GetDataJSON();
		g.execute();
	}
	
	/**
	 * Downloads the lives sent to user_id, replaces the locally stored lives with them, and then
	 * opens the received-life popup on main.
	 */
	public void getReceivedLifeFromServer(String user_id)
	{
		class GetDataJSON extends AsyncTask<String, Void, String> 
		{
			private ProgressDialog mDialog;
			private List<Friend> updatedList = new LinkedList<Friend>();
			protected void onPreExecute()
			{
				if(type.equals("game"))
					mDialog = ProgressDialog.show(game, "Please wait...", "Retrieving data ...", true);
				else
					mDialog = ProgressDialog.show(main, "Please wait...", "Retrieving data ...", true);
			}
			protected String doInBackground(String... params) 
			{
				StringBuilder sb;
				try
				{
					String _uri = "http://game-server.example/ws.php?act=getLife&recipient_id=";
					String _url = _uri + user_id;
					URL url = new URL(_url);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					sb = new StringBuilder();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String json;
					while ((json = bufferedReader.readLine()) != null) {

						sb.append(json + "\n");

					}
					// remove life from db
					gameManager.im.getDb().deleteAllLifeFromList();
					try {
						JSONObject root = new JSONObject(sb.toString().trim());
						JSONArray ja = root.getJSONArray("list");
						// Each entry is written to local storage as it is parsed. A JSON error
						// partway through keeps the lives already added.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jsonObject = ja.getJSONObject(i);
							ReceivedLife life = new ReceivedLife();
							life.setId(jsonObject.getString("id"));
							life.setSender_id(jsonObject.getString("sender_id"));
							life.setRecipient_id(jsonObject.getString("recipient_id"));
							
							// create life to local storage
							gameManager.im.getDb()
									.addLifeCheck(life.getId(), life.getSender_id(),
											life.getRecipient_id());
							Log.d("***JSONOBJECT***",
									jsonObject.get("sender_id") + " , " + jsonObject.get("recipient_id"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return sb.toString().trim();
				}catch(Exception e){
					
				}
				return null;
			}
			protected void onPostExecute(String result) 
			{	
				// The popup is shown whether or not the download succeeded, so it reflects
				// whatever local storage holds.
				main.setReceivedLifePopup();
				mDialog.dismiss();
			}
		}
		
	    // Call Async Task
		GetDataJSON g = new GetDataJSON();
		g.execute();
	}
	
	public void consumeLifeFromServer(String user_id)
	{
		class GetDataJSON extends AsyncTask<String, Void, String> 
		{
			private ProgressDialog mDialog;
			private List<Friend> updatedList = new LinkedList<Friend>();
			protected void onPreExecute()
			{
				if(type.equals("game"))
					mDialog = ProgressDialog.show(game, "Please wait...", "Retrieving data ...", true);
				else
					mDialog = ProgressDialog.show(main, "Please wait...", "Retrieving data ...", true);
			}
			protected String doInBackground(String... params) 
			{
				StringBuilder sb;
				try
				{
					// The value passed as user_id is sent as the id parameter of the consumeLife
					// action.
					String _uri = "http://game-server.example/ws.php?act=consumeLife&id=";
					String _url = _uri + user_id;
					URL url = new URL(_url);
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					sb = new StringBuilder();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					String json;
					while ((json = bufferedReader.readLine()) != null) {

						sb.append(json + "\n");

					}
					Log.d("consumed", sb.toString().trim());
					return sb.toString().trim();
				}catch(Exception e){
					
				}
				return null;
			}
			protected void onPostExecute(String result) 
			{	
				mDialog.dismiss();
			}
		}
		
	    // Call Async Task
		GetDataJSON g = new GetDataJSON();
		g.execute();
	}

	/**
	 * Uploads the bitmap as a Base64 PNG together with the user id, pulls an image URL out of the
	 * reply, and passes it with the score to the Facebook feed dialog.
	 */
	public void uploadToServer(final String user_id,final Bitmap image,final String score){
		
		class UploadToServer extends AsyncTask<Void, Void, String> {
		    
			private ProgressDialog mDialog;
			/**
			 * Stays null unless the upload and the URL extraction both succeed.
			 */
			String resultUrl;
			
			protected void onPreExecute()
			{
				super.onPreExecute();
				if(type.equals("game"))
					mDialog = ProgressDialog.show(game, "Please wait...", "Retrieving data ...", true);
				else
					mDialog = ProgressDialog.show(main, "Please wait...", "Retrieving data ...", true);
			}
		    @Override
		    protected String doInBackground(Void... params) {
		    	
		    	Log.d("*Upload Image*","Started");
		        ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        // PNG is lossless, so Android ignores the quality argument of 90 for this format.
		        image.compress(Bitmap.CompressFormat.PNG, 90, stream);
		        byte[] byte_arr = stream.toByteArray();
		        // Base64.DEFAULT inserts line breaks into the output. The form entity below
		        // percent-encodes them along with the other characters.
		        String image_str = Base64.encodeToString(byte_arr,
		                Base64.DEFAULT);

		        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        nameValuePairs.add(new BasicNameValuePair("facebook_id",user_id));
		        nameValuePairs.add(new BasicNameValuePair("image", image_str));

		        try {
		            HttpClient httpclient = new DefaultHttpClient();
		            HttpPost httppost = new HttpPost("http://game-server.example/upload_image_fb.php");

		            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		            HttpResponse response = httpclient.execute(httppost);
		            InputStream inputStream;
		            inputStream = response.getEntity().getContent();
		            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

		            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

		            StringBuilder stringBuilder = new StringBuilder();

		            String bufferedStrChunk = null;

		            // Lines are joined with no separator, so the reply is treated as one string.
		            while((bufferedStrChunk = bufferedReader.readLine()) != null){
		                stringBuilder.append(bufferedStrChunk);
		            }
		            // the image URL is the last two ':'-separated parts of the response, stripped of JSON quoting
		            List<String> myList = new ArrayList<String>(Arrays.asList(stringBuilder.toString().split(":")));
		            String str = myList.get(myList.size()-2)+":"+ myList.get(myList.size()-1);
		            str = str.replaceAll("\"", "");
		            str = str.replaceAll("\\\\", "");
		            str = str.replaceAll("\\}", "");
		            resultUrl = str;
		            
		            
		            Log.d("******", str);

		        } catch (Exception e) {
		            // Network errors and parse errors both end here, and the task then returns
		            // null.
		            Log.v("log_tag", "Error in http connection "+e.toString());
		        }
		        
		        return resultUrl;
		    }

		    @Override
		    protected void onPostExecute(String result) {
		        super.onPostExecute(result);
		        // When the upload failed, result is null, and feedDialog receives null as the URL.
		        gameManager.facebookManager.feedDialog(result,score);
		        mDialog.dismiss();
		        
		    }
		}
		
		 
		UploadToServer upload = new UploadToServer();
		upload.execute();
	}

}
