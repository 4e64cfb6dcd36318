create table if not exists test(id int primary key, name varchar(50));
merge into test(id, name) key(id) values (1, 'a'), (2, 'b'), (3, 'c');
