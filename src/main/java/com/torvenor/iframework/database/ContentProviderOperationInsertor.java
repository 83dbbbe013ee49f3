/*
 * Collects content provider inserts and applies them in one applyBatch call, then trims the table
 * to a maximum row count. Callers queue rows with insertPendingOperation, which skips rows already
 * queued and commits by itself once the queue reaches maxPendingOperations. commitTransaction must
 * also be called directly to flush a partly filled queue. After a batch that returned results, the
 * first rows in orderSentence order are deleted until at most limitElements remain.
 */
package com.torvenor.iframework.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

public class ContentProviderOperationInsertor {

	/**
	 * Máximo número de items en la BBDD. Usado para realizar 
	 * limpiezas de items de datos para guardar espacio
	 */
	private int limitElements;
	
	/**
	 * Número máximo de operaciones pendientes previas a 
	 * provocar un commit en la base de datos
	 */
	private int maxPendingOperations;
	
	/**
	 * Array de operaciones a realizar en la base de datos
	 */
	private ArrayList <ContentProviderOperation> operationsList;
	
	/**
	 * Context de la tarea
	 */
	private Context context;
	
	public ContentProviderOperationInsertor(Context context, 
			int limitElements, int maxPendingOperations) {
		
		this.operationsList = new ArrayList <ContentProviderOperation>();
		this.context = context;
		this.limitElements = limitElements;
		this.maxPendingOperations = maxPendingOperations;
		
	}

	public int getNumPendingOperations() {
		
		return operationsList.size();
		
	}
	
	public boolean insertPendingOperation(
			ContentValues contentValues, Uri contentURI,
			String authority, String[] limitCursorProjection, String orderSentence,
			String cursorColumn) {
		
		// True when the row was queued (and possibly committed), false when an insert with the
		// same URI and values is already pending.
		boolean result = false;
		
		ContentProviderOperation operation =
				ContentProviderOperation
				.newInsert(contentURI)
				.withValues(contentValues)
				.build();
		
		// ContentProviderOperation has no equals, so pending operations are compared by URI and
		// values.
		boolean pending = false;
		for (ContentProviderOperation queued : operationsList) {
			// Operations built here have no back references, so resolving them against an empty
			// result array just yields their values for comparison.
			pending = pending || (queued.getUri().equals(contentURI)
					&& contentValues.equals(queued.resolveValueBackReferences(new ContentProviderResult[0], 0)));
		}
		if (!pending) {
			
			operationsList.add(operation);
	        // With maxPendingOperations of 1 or less, every accepted row is committed at once.
	        if (operationsList.size() >= maxPendingOperations) {
	        	
	        	commitTransaction(authority, contentURI, limitCursorProjection, 
	        			orderSentence, cursorColumn);
	        	
	        }
	        result = true;
	        
		}
		return result;
		
	}
	
	public void commitTransaction(
			String authority, Uri contentURI, String[] limitCursorProjection, 
			String orderSentence, String cursorColumn) {
		
        ContentResolver contentResolver = context.getContentResolver();
		
		try {

			ContentProviderResult[] results = 
					contentResolver.applyBatch(authority, operationsList);
			// The queue is cleared only after applyBatch returns; if it throws, the operations
			// stay queued and are sent again on the next commit.
			operationsList.clear();
			
			if (results.length > 0) {
				
				// limpieza
				if (limitElements > 0) {
					
					// Comprueba el número máximo de registros
					Cursor cursor = contentResolver.query(contentURI, 
							limitCursorProjection, null, null, orderSentence);
					try {
						
						// Example: limitElements 100 and 103 rows gives numElements 3, so the
						// first three rows are deleted with the clause "col == ? OR col == ? OR
						// col == ? " and their ids as arguments.
						if (cursor.getCount() > limitElements) {

							ArrayList <String> idsToDelete = new ArrayList <String>();
							
							String termFormat;
							String whereQuery = "";
							int numElements = cursor.getCount() - limitElements;
							cursor.moveToFirst();
							
							for (int i = 0; i < numElements; i ++) {
								
								idsToDelete.add(cursor.getString(
										cursor.getColumnIndex(cursorColumn)));
								if (i < numElements - 1) {
									
									termFormat = "%s == ? OR ";
									
								} else {
									
									termFormat = "%s == ? ";
									
								}
								whereQuery += String.format(termFormat, cursorColumn);
								
								cursor.moveToNext();
								
							}
						
							if (idsToDelete.size() > 0) {
								
								contentResolver.delete(contentURI, 
										whereQuery, 
										idsToDelete.toArray(
												new String[idsToDelete.size()]));
								
							}
							
						}
						
					} finally {
						
						if (cursor != null) {
							
							cursor.close();
							
						}
						
					}
						
				}
				
			}

		} catch (RemoteException e) {
			
			// Failures are only printed, so callers get no signal that the batch or the trimming
			// failed.
			e.printStackTrace();
			
		} catch (OperationApplicationException e) {

			e.printStackTrace();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
		}
		
	}
	
	/**
	 * Deletes with the caller's own where clause, independent of the pending queue, and returns
	 * the number of rows removed.
	 */
	public int deleteOldElements(Uri contentURI, String whereQuery, String[] columnArgs) {
		
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.delete(contentURI, whereQuery, columnArgs);
        
	}
	
}
